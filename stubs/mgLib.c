/*
 * Stand-in for the native renderer libmgLib.so, which is not part of this repository and is not
 * rebuilt here. It draws nothing: each native of MgLib.java prints one line with its name and
 * arguments to Java's System.err, so that a run or a test can read what the renderer was told.
 */
#include <jni.h>
#include <stdio.h>

#define MGLIB(name) JNIEXPORT void JNICALL Java_com_norrelix_MusicGirl_1Miku_1en_MgLib_##name

static void say(JNIEnv *env, const char *line)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, sys,
            (*env)->GetStaticFieldID(env, sys, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err),
            "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

static void sayf(JNIEnv *env, const char *name, const char *args)
{
    char line[512];
    snprintf(line, sizeof line, "mgLib %s(%s)", name, args);
    say(env, line);
}

static void saySku(JNIEnv *env, const char *name, jstring sku, const char *more)
{
    char args[400];
    const char *s = sku ? (*env)->GetStringUTFChars(env, sku, NULL) : NULL;
    snprintf(args, sizeof args, "%s%s", s ? s : "null", more);
    if (s) (*env)->ReleaseStringUTFChars(env, sku, s);
    sayf(env, name, args);
}

static void sayFloats(JNIEnv *env, const char *name, int n, float a, float b, float c)
{
    char args[128];
    if (n == 1) snprintf(args, sizeof args, "%g", a);
    else if (n == 2) snprintf(args, sizeof args, "%g, %g", a, b);
    else snprintf(args, sizeof args, "%g, %g, %g", a, b, c);
    sayf(env, name, args);
}

MGLIB(rendererInit)(JNIEnv *env, jclass c, jobject am) { sayf(env, "rendererInit", am ? "assets" : "null"); }
MGLIB(rendererReload)(JNIEnv *env, jclass c) { sayf(env, "rendererReload", ""); }
MGLIB(rendererDestroy)(JNIEnv *env, jclass c) { sayf(env, "rendererDestroy", ""); }
MGLIB(rendererUpdate)(JNIEnv *env, jclass c, jfloat dt) { sayFloats(env, "rendererUpdate", 1, dt, 0, 0); }

MGLIB(onSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h, jint wScale, jint hScale)
{
    char args[128];
    snprintf(args, sizeof args, "%d, %d, %d, %d", w, h, wScale, hScale);
    sayf(env, "onSurfaceChanged", args);
}

MGLIB(touchesBegan)(JNIEnv *env, jclass c, jfloat x, jfloat y) { sayFloats(env, "touchesBegan", 2, x, y, 0); }
MGLIB(touchesEnded)(JNIEnv *env, jclass c, jfloat x, jfloat y) { sayFloats(env, "touchesEnded", 2, x, y, 0); }
MGLIB(touchesMoved)(JNIEnv *env, jclass c, jfloat x, jfloat y) { sayFloats(env, "touchesMoved", 2, x, y, 0); }
MGLIB(doXMove)(JNIEnv *env, jclass c, jfloat dx) { sayFloats(env, "doXMove", 1, dx, 0, 0); }
MGLIB(doYMove)(JNIEnv *env, jclass c, jfloat dy) { sayFloats(env, "doYMove", 1, dy, 0, 0); }
MGLIB(beginZMove)(JNIEnv *env, jclass c) { sayf(env, "beginZMove", ""); }
MGLIB(doZMove)(JNIEnv *env, jclass c, jfloat dz, jfloat cvx, jfloat cvy) { sayFloats(env, "doZMove", 3, dz, cvx, cvy); }
MGLIB(modelRotY)(JNIEnv *env, jclass c, jfloat cvy) { sayFloats(env, "modelRotY", 1, cvy, 0, 0); }
MGLIB(refreshMusicPlayerInfo)(JNIEnv *env, jclass c) { sayf(env, "refreshMusicPlayerInfo", ""); }
MGLIB(onChangeVolume)(JNIEnv *env, jclass c) { sayf(env, "onChangeVolume", ""); }

MGLIB(purchaseHandlerPurchase)(JNIEnv *env, jclass c, jstring sku, jboolean isPurchase)
{
    saySku(env, "purchaseHandlerPurchase", sku, isPurchase ? ", true" : ", false");
}

MGLIB(purchaseHandlerRestore)(JNIEnv *env, jclass c, jboolean isRestored)
{
    sayf(env, "purchaseHandlerRestore", isRestored ? "true" : "false");
}

MGLIB(purchaseHandlerRestoreSet)(JNIEnv *env, jclass c, jstring sku) { saySku(env, "purchaseHandlerRestoreSet", sku, ""); }
