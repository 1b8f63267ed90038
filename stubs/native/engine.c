/* Stand-in for the game's native engine library: the natives that Fusion and
 * GameGLSurfaceView declare. It prints each call and its arguments through System.out and
 * answers plainly; it renders nothing. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
        (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void sayString(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    say(env, "engine: %s(%s)", name, chars ? chars : "null");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define STRING_NATIVE(name) \
    JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_Fusion_##name(JNIEnv *env, jclass cls, jstring value) \
    { sayString(env, #name, value); }

STRING_NATIVE(nativeSetWritePath)
STRING_NATIVE(nativeSetSavePath)
STRING_NATIVE(nativeSetCachePath)
STRING_NATIVE(nativeSetCommandLine)

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_Fusion_nativeInitializeAssetManager(JNIEnv *env, jclass cls, jobject assets)
{
    say(env, "engine: nativeInitializeAssetManager(%s)", assets ? "AssetManager" : "null");
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_Fusion_nativeSetDeviceStrings(JNIEnv *env, jclass cls,
    jstring model, jstring product, jstring manufacturer, jstring hardware)
{
    sayString(env, "nativeSetDeviceStrings model", model);
    sayString(env, "nativeSetDeviceStrings product", product);
    sayString(env, "nativeSetDeviceStrings manufacturer", manufacturer);
    sayString(env, "nativeSetDeviceStrings hardware", hardware);
}

/* The game may always exit on back */
JNIEXPORT jboolean JNICALL Java_com_synotra_LEGOgame_Fusion_nativeBackButtonPressed(JNIEnv *env, jclass cls)
{
    say(env, "engine: nativeBackButtonPressed() -> may exit");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_Fusion_addAPKEntry(JNIEnv *env, jclass cls,
    jstring apkPath, jstring assetPath, jlong length, jlong offset)
{
    sayString(env, "addAPKEntry apk", apkPath);
    sayString(env, "addAPKEntry asset", assetPath);
    say(env, "engine: addAPKEntry length=%lld offset=%lld", (long long) length, (long long) offset);
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_Fusion_addOBBEntriesToFusion(JNIEnv *env, jclass cls,
    jstring file, jobjectArray entries)
{
    jsize count = (*env)->GetArrayLength(env, entries);
    sayString(env, "addOBBEntriesToFusion", file);
    for (jsize i = 0; i < count; i++) {
        jobject entry = (*env)->GetObjectArrayElement(env, entries, i);
        jclass type = (*env)->GetObjectClass(env, entry);
        jstring name = (*env)->GetObjectField(env, entry, (*env)->GetFieldID(env, type, "fileName", "Ljava/lang/String;"));
        jlong offset = (*env)->GetLongField(env, entry, (*env)->GetFieldID(env, type, "offset", "J"));
        jlong length = (*env)->GetLongField(env, entry, (*env)->GetFieldID(env, type, "length", "J"));
        const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
        say(env, "engine: entry %s offset=%lld length=%lld", chars, (long long) offset, (long long) length);
        (*env)->ReleaseStringUTFChars(env, name, chars);
    }
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_GameGLSurfaceView_nativeInit(JNIEnv *env, jclass cls, jobject config, jobject act)
{
    say(env, "engine: nativeInit()");
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_GameGLSurfaceView_nativeResume(JNIEnv *env, jclass cls)
{
    say(env, "engine: nativeResume()");
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_GameGLSurfaceView_nativePause(JNIEnv *env, jclass cls)
{
    say(env, "engine: nativePause()");
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_GameGLSurfaceView_nativeWindowFocusChanged(JNIEnv *env, jclass cls, jboolean hasFocus)
{
    say(env, "engine: nativeWindowFocusChanged(%s)", hasFocus ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_GameGLSurfaceView_nativeResize(JNIEnv *env, jclass cls, jint w, jint h)
{
    say(env, "engine: nativeResize(%d, %d)", (int) w, (int) h);
}

JNIEXPORT void JNICALL Java_com_synotra_LEGOgame_GameGLSurfaceView_nativeRender(JNIEnv *env, jclass cls)
{
}
