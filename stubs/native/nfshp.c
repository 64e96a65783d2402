/*
 * STAND-IN for the native game engine (libnfshp.so), which can't be had here. Each native that
 * the Java shell declares prints one line to standard error with its name and arguments, so a
 * run shows what the Java side sent; it draws and plays nothing.
 */
#include <stdio.h>
#include "com_renverel_android_main_ndkActivity_NativeMethods.h"
#include "com_renverel_android_tools_AndroidTools.h"
#include "com_renverel_android_sensors_SensorsManager.h"
#include "com_renverel_android_ttffont_TTFAndroid.h"

static void print_string(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    fprintf(stderr, " %s=%s", name, chars ? chars : "(null)");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jboolean JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_OnSurfaceLost(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "engine: OnSurfaceLost\n");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_Init(JNIEnv *env, jclass cls, jstring soPath, jstring appDataPath, jstring appVer, jobject object)
{
    fprintf(stderr, "engine: Init");
    print_string(env, "soPath", soPath);
    print_string(env, "appDataPath", appDataPath);
    print_string(env, "appVer", appVer);
    fprintf(stderr, "\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_Render(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "engine: Render\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_Resize(JNIEnv *env, jclass cls, jint width, jint height, jint fullscreen)
{
    fprintf(stderr, "engine: Resize %d %d %d\n", (int) width, (int) height, (int) fullscreen);
}

JNIEXPORT jboolean JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_OnEvent(JNIEnv *env, jclass cls, jshort type, jint param1, jchar param2, jint param3, jint param4)
{
    fprintf(stderr, "engine: OnEvent type=%d %d %d %d %d\n", (int) type, (int) param1, (int) param2, (int) param3, (int) param4);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_EnableDeviceSpecificFeatures(JNIEnv *env, jclass cls, jstring deviceName, jstring modelName)
{
    fprintf(stderr, "engine: EnableDeviceSpecificFeatures");
    print_string(env, "device", deviceName);
    print_string(env, "model", modelName);
    fprintf(stderr, "\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_main_ndkActivity_NativeMethods_ReleaseApp(JNIEnv *env, jclass cls)
{
    fprintf(stderr, "engine: ReleaseApp\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_tools_AndroidTools_NativeInit(JNIEnv *env, jobject tools)
{
    fprintf(stderr, "engine: AndroidTools.NativeInit\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_sensors_SensorsManager_NativeInit(JNIEnv *env, jobject sensors)
{
    fprintf(stderr, "engine: SensorsManager.NativeInit\n");
}

JNIEXPORT void JNICALL Java_com_renverel_android_sensors_SensorsManager_didAccelerate(JNIEnv *env, jobject sensors, jint deltaTime, jfloat x, jfloat y, jfloat z)
{
    fprintf(stderr, "engine: didAccelerate delta=%d x=%g y=%g z=%g\n", (int) deltaTime, x, y, z);
}

JNIEXPORT void JNICALL Java_com_renverel_android_ttffont_TTFAndroid_NativeInit(JNIEnv *env, jobject ttf)
{
    fprintf(stderr, "engine: TTFAndroid.NativeInit\n");
}
