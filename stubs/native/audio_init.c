/*
 * STAND-IN for the game engine's audio library (libaudio_init.so), which can't be had here.
 * It fills each buffer FModPlayer asks for with silence and says what it was called with.
 */
#include <stdio.h>
#include <string.h>
#include "com_renverel_android_fmod_FModPlayer.h"

JNIEXPORT jboolean JNICALL Java_com_renverel_android_fmod_FModPlayer_audioCallback(JNIEnv *env, jclass cls, jbyteArray buffer, jint userData)
{
    jsize len = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    memset(bytes, 0, len);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
    fprintf(stderr, "engine: audioCallback %d bytes userData=%d\n", (int) len, (int) userData);
    return JNI_TRUE;
}
