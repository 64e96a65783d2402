/* Test helper: sends the process's standard error, where the engine stand-in prints, to a file. */
#include <fcntl.h>
#include <stdio.h>
#include <unistd.h>
#include <jni.h>

static int saved = -1;

JNIEXPORT void JNICALL Java_com_renverel_android_main_ndkActivity_EngineLog_redirect(JNIEnv *env, jclass cls, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(chars, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    fflush(stderr);
    if (saved < 0)
        saved = dup(2);
    dup2(fd, 2);
    close(fd);
}

JNIEXPORT void JNICALL Java_com_renverel_android_main_ndkActivity_EngineLog_restore(JNIEnv *env, jclass cls)
{
    fflush(stderr);
    if (saved >= 0)
        dup2(saved, 2);
}
