/*
 * Stand-in for libSwipe, the game's native engine: not the engine. It exports the native methods
 * that BiteJni, FuseTouch and MainTask declare, logs each call as one line through android.util.Log
 * under the tag "Swipe" (its name and its number, boolean and string arguments; the same line twice
 * in a row is logged once), and answers as a running engine. FuseOnCreate fails where the files folder
 * it is given, where the engine would keep its saves, is no folder. FuseOnDraw waits one frame and
 * answers 2, the engine's quit, once a BACK key (4) has been released through FuseOnInput.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char last_line[1024];
static int quit_requested = 0;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	pthread_mutex_lock(&lock);
	int repeated = strcmp(line, last_line) == 0;
	if (!repeated)
		strcpy(last_line, line);
	pthread_mutex_unlock(&lock);
	if (repeated)
		return;

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Swipe");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Copies a Java string into buf, "null" for null. */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
	} else {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return buf;
}

#define BOOL(b) ((b) ? "true" : "false")
#define JNI(cls, name) JNICALL Java_com_lorvibex_fuse_##cls##_##name

/* BiteJni */
JNIEXPORT void JNI(BiteJni, InitCppTest)(JNIEnv *env, jclass c, jfloat size)
{ say(env, "InitCppTest(%.2f)", size); }
JNIEXPORT void JNI(BiteJni, OnTouchBegin)(JNIEnv *env, jclass c, jint id, jint x, jint y)
{ say(env, "OnTouchBegin(%d, %d, %d)", id, x, y); }
JNIEXPORT void JNI(BiteJni, OnTouchMove)(JNIEnv *env, jclass c, jint id, jint x, jint y)
{ say(env, "OnTouchMove(%d, %d, %d)", id, x, y); }
JNIEXPORT void JNI(BiteJni, OnTouchEnd)(JNIEnv *env, jclass c, jint id)
{ say(env, "OnTouchEnd(%d)", id); }
JNIEXPORT void JNI(BiteJni, JoystickButton)(JNIEnv *env, jclass c, jint key, jboolean pressed)
{ say(env, "JoystickButton(%d, %s)", key, BOOL(pressed)); }
JNIEXPORT void JNI(BiteJni, JoystickAxisInput)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ say(env, "JoystickAxisInput(%.2f, %.2f)", x, y); }
JNIEXPORT void JNI(BiteJni, JoystickStateChange)(JNIEnv *env, jclass c, jboolean connected)
{ say(env, "JoystickStateChange(%s)", BOOL(connected)); }
JNIEXPORT void JNI(BiteJni, UpdateOfferData)(JNIEnv *env, jclass c, jstring sku, jstring price)
{
	char a[256], b[256];
	say(env, "UpdateOfferData(%s, %s)", str(env, sku, a, sizeof a), str(env, price, b, sizeof b));
}
JNIEXPORT void JNI(BiteJni, SetPurchased)(JNIEnv *env, jclass c, jstring sku, jboolean flush)
{
	char a[256];
	say(env, "SetPurchased(%s, %s)", str(env, sku, a, sizeof a), BOOL(flush));
}
JNIEXPORT void JNI(BiteJni, OnPurchaseComplete)(JNIEnv *env, jclass c, jstring sku, jint code)
{
	char a[256];
	say(env, "OnPurchaseComplete(%s, %d)", str(env, sku, a, sizeof a), code);
}
JNIEXPORT void JNI(BiteJni, JniOnDestroy)(JNIEnv *env, jclass c)
{ say(env, "JniOnDestroy()"); }
JNIEXPORT jint JNI(BiteJni, OnEventMessage)(JNIEnv *env, jclass c, jint id, jint p1, jint p2, jint p3, jstring data)
{
	char a[512];
	say(env, "OnEventMessage(%d, %d, %d, %d, %s)", id, p1, p2, p3, str(env, data, a, sizeof a));
	return 0; /* BiteJni.Result_Success */
}

/* MainTask */
JNIEXPORT jboolean JNI(MainTask, FuseOnCreate)(JNIEnv *env, jclass c, jobject context, jstring app,
		jstring files, jstring model, jstring version, jstring platform, jint w, jint h)
{
	char a[256], b[256], m[128], v[32], p[32];
	struct stat st;
	pthread_mutex_lock(&lock);
	quit_requested = 0;
	pthread_mutex_unlock(&lock);
	say(env, "FuseOnCreate(%s, %s, %s, %s, %s, %d, %d)", str(env, app, a, sizeof a), str(env, files, b, sizeof b),
		str(env, model, m, sizeof m), str(env, version, v, sizeof v), str(env, platform, p, sizeof p), w, h);
	return stat(b, &st) == 0 && S_ISDIR(st.st_mode) ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT void JNI(MainTask, FuseOnPause)(JNIEnv *env, jclass c, jint code)
{ say(env, "FuseOnPause(%d)", code); }
JNIEXPORT void JNI(MainTask, FuseOnResume)(JNIEnv *env, jclass c)
{ say(env, "FuseOnResume()"); }
JNIEXPORT void JNI(MainTask, FuseOnResize)(JNIEnv *env, jclass c, jint w, jint h)
{ say(env, "FuseOnResize(%d, %d)", w, h); }
JNIEXPORT jint JNI(MainTask, FuseOnDraw)(JNIEnv *env, jclass c)
{
	say(env, "FuseOnDraw()");
	usleep(16000);
	pthread_mutex_lock(&lock);
	int quit = quit_requested;
	pthread_mutex_unlock(&lock);
	return quit ? 2 : 0;
}
JNIEXPORT jint JNI(MainTask, FuseOnInput)(JNIEnv *env, jclass c, jint key, jint state)
{
	say(env, "FuseOnInput(%d, %d)", key, state);
	if (key == 4 && state == 0) {
		pthread_mutex_lock(&lock);
		quit_requested = 1;
		pthread_mutex_unlock(&lock);
	}
	return 0;
}
JNIEXPORT void JNI(MainTask, FuseOnInit)(JNIEnv *env, jclass c, jobject context, jobject sensor, jobject utils, jobject audio)
{ say(env, "FuseOnInit()"); }
JNIEXPORT void JNI(MainTask, FuseOnLeave)(JNIEnv *env, jclass c)
{ say(env, "FuseOnLeave()"); }
JNIEXPORT void JNI(MainTask, FuseOnEvent)(JNIEnv *env, jclass c, jint event, jint p1, jint p2, jint p3)
{ say(env, "FuseOnEvent(%d, %d, %d, %d)", event, p1, p2, p3); }
JNIEXPORT jboolean JNI(MainTask, processTouchpadAsPointer)(JNIEnv *env, jclass c, jint instance, jobject root, jboolean enable)
{
	say(env, "processTouchpadAsPointer(%d, %s)", instance, BOOL(enable));
	return JNI_TRUE;
}

/* FuseTouch */
JNIEXPORT void JNI(FuseTouch, FuseOnEvent)(JNIEnv *env, jclass c, jint type, jint message, jint p1, jint p2)
{ say(env, "FuseOnEvent(%d, %d, %d, %d)", type, message, p1, p2); }
JNIEXPORT void JNI(FuseTouch, FuseOnTouch)(JNIEnv *env, jclass c, jint type, jint x, jint y, jint finger)
{ say(env, "FuseOnTouch(%d, %d, %d, %d)", type, x, y, finger); }
