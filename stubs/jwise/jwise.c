/* Stand-in for the native sound library "jwise" (the Wwise sound engine behind com.jalrivik.jwise.JWise).
   It has every native method JWise declares; none makes a sound: they log to stderr what is posted
   (events, switches, RTPC values, states, banks, game objects) and succeed; to the file that the environment
   variable JWISE_LOG names, if set. The timing calls are real.
   The pom builds it with gcc under the name gdx-jnigen's loader looks for on this machine. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

#define JWISE(ret, name) JNIEXPORT ret JNICALL Java_com_jalrivik_jwise_JWise_##name

static FILE *out(void) {
    static FILE *file;
    if (!file) file = getenv("JWISE_LOG") ? fopen(getenv("JWISE_LOG"), "a") : stderr;
    return file;
}

/* Logs "jwise: <what> <a> <b> <format...>", a and b being Java strings or NULL. */
static void say(JNIEnv *env, const char *what, jstring a, jstring b, const char *format, ...) {
    char rest[128];
    va_list args;
    va_start(args, format);
    vsnprintf(rest, sizeof rest, format, args);
    va_end(args);
    const char *x = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *y = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    fprintf(out(), "jwise: %s%s%s%s%s %s\n", what, x ? " " : "", x ? x : "", y ? " " : "", y ? y : "", rest);
    fflush(out());
    if (x) (*env)->ReleaseStringUTFChars(env, a, x);
    if (y) (*env)->ReleaseStringUTFChars(env, b, y);
}

JWISE(void, instance)(JNIEnv *env, jobject self) { say(env, "instance", NULL, NULL, ""); }
JWISE(void, setBasePath)(JNIEnv *env, jobject self, jstring path) { say(env, "setBasePath", path, NULL, ""); }
JWISE(void, init)(JNIEnv *env, jobject self) { say(env, "init", NULL, NULL, ""); }
JWISE(void, setLoggingEnabled)(JNIEnv *env, jobject self, jboolean on) { say(env, "setLoggingEnabled", NULL, NULL, "%d", on); }
JWISE(void, suspend)(JNIEnv *env, jobject self) { say(env, "suspend", NULL, NULL, ""); }
JWISE(void, wakeupFromSuspend)(JNIEnv *env, jobject self) { say(env, "wakeupFromSuspend", NULL, NULL, ""); }
JWISE(void, dispose)(JNIEnv *env, jobject self) { say(env, "dispose", NULL, NULL, ""); }
JWISE(void, update)(JNIEnv *env, jobject self) { }
JWISE(void, setPosition)(JNIEnv *env, jobject self, jlong id, jfloat x, jfloat y, jfloat z) {
    say(env, "setPosition", NULL, NULL, "object %lld at %g %g %g", (long long) id, x, y, z);
}
JWISE(void, postEvent__Ljava_lang_String_2J)(JNIEnv *env, jobject self, jstring event, jlong id) {
    say(env, "postEvent", event, NULL, "object %lld", (long long) id);
}
JWISE(void, postEvent__JJ)(JNIEnv *env, jobject self, jlong event, jlong id) {
    say(env, "postEvent", NULL, NULL, "%lld object %lld", (long long) event, (long long) id);
}
JWISE(void, loadBank)(JNIEnv *env, jobject self, jstring bank) { say(env, "loadBank", bank, NULL, ""); }
JWISE(void, setSwitch)(JNIEnv *env, jobject self, jstring group, jstring value, jlong id) {
    say(env, "setSwitch", group, value, "object %lld", (long long) id);
}
JWISE(void, registerGameObject)(JNIEnv *env, jobject self, jlong id, jstring name) {
    say(env, "registerGameObject", name, NULL, "object %lld", (long long) id);
}
JWISE(void, unregisterGameObject)(JNIEnv *env, jobject self, jlong id) {
    say(env, "unregisterGameObject", NULL, NULL, "object %lld", (long long) id);
}
JWISE(void, setDefaultListeners)(JNIEnv *env, jobject self, jlongArray listeners, jlong count) {
    say(env, "setDefaultListeners", NULL, NULL, "count %lld", (long long) count);
}
JWISE(void, setRTPCValue)(JNIEnv *env, jobject self, jstring group, jfloat value, jlong id) {
    say(env, "setRTPCValue", group, NULL, "%g object %lld", value, (long long) id);
}
JWISE(void, setState)(JNIEnv *env, jobject self, jstring group, jstring value) { say(env, "setState", group, value, ""); }
JWISE(void, preInitAndroid)(JNIEnv *env, jobject self, jobject context) { say(env, "preInitAndroid", NULL, NULL, ""); }

JWISE(jlong, performanceCounter)(JNIEnv *env, jobject self) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return (jlong) t.tv_sec * 1000000000 + t.tv_nsec;
}
JWISE(jlong, performanceFrequency)(JNIEnv *env, jobject self) { return 1000000000; }
JWISE(void, sleepTime)(JNIEnv *env, jobject self, jlong milli) {
    struct timespec t = { milli / 1000, (milli % 1000) * 1000000 };
    nanosleep(&t, NULL);
}
