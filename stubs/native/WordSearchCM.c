/*
 * Stand-in for WordSearchCM, the native game library (the engine), which is not here and is not
 * rebuilt. It implements every native method that the Java layer declares, reports each call with
 * its arguments through android.util.Log under the tag WordSearchCM (runTimer only on its first
 * call after startApp and every 100th), answers AWSTATUS_OK (0) where a status is asked for, and keeps the ad
 * networks' states by name and Amazon's own state. It holds no game logic. A test may set, through
 * com.drarolix.ctl.EngineStatus, the status that the next startApp or runTimer answers instead.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define AWSTATUS_OK 0
#define MAX_NETWORKS 16

static jclass logClass;
static jmethodID logInfo;
static pthread_mutex_t stateLock = PTHREAD_MUTEX_INITIALIZER;
static char networkNames[MAX_NETWORKS][64];
static int networkStates[MAX_NETWORKS];
static int networkCount;
static int amazonState;
static long runTimerCalls;
static int nextStartAppStatus = AWSTATUS_OK;
static int nextRunTimerStatus = AWSTATUS_OK;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
   JNIEnv *env;
   if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
      return JNI_ERR;
   /* Found here, through the class loader that loads this library. */
   logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
   logInfo = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
   return JNI_VERSION_1_6;
}

static void report(JNIEnv *env, const char *format, ...)
{
   char message[256];
   va_list args;
   va_start(args, format);
   vsnprintf(message, sizeof message, format, args);
   va_end(args);
   jstring tag = (*env)->NewStringUTF(env, "WordSearchCM");
   jstring text = (*env)->NewStringUTF(env, message);
   (*env)->CallStaticIntMethod(env, logClass, logInfo, tag, text);
   (*env)->DeleteLocalRef(env, tag);
   (*env)->DeleteLocalRef(env, text);
}

/* The slot of a network's state, made on first use; -1 when the table is full. */
static int networkSlot(JNIEnv *env, jstring network)
{
   const char *name = (*env)->GetStringUTFChars(env, network, NULL);
   int slot = 0;
   while (slot < networkCount && strcmp(networkNames[slot], name) != 0)
      slot++;
   if (slot == networkCount)
   {
      if (networkCount == MAX_NETWORKS)
         slot = -1;
      else
      {
         snprintf(networkNames[slot], sizeof networkNames[slot], "%s", name);
         networkStates[slot] = 0;
         networkCount++;
      }
   }
   (*env)->ReleaseStringUTFChars(env, network, name);
   return slot;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_init(JNIEnv *env, jclass cls, jint w, jint h)
{
   report(env, "init(%d,%d)", w, h);
}

JNIEXPORT jint JNICALL Java_com_drarolix_ctl_AWNDKLib_runTimer(JNIEnv *env, jclass cls)
{
   int status = nextRunTimerStatus;
   nextRunTimerStatus = AWSTATUS_OK;
   if (runTimerCalls++ % 100 == 0 || status != AWSTATUS_OK)
      report(env, "runTimer() call %ld = %d", runTimerCalls, status);
   return status;
}

JNIEXPORT jint JNICALL Java_com_drarolix_ctl_AWNDKLib_startApp(JNIEnv *env, jclass cls)
{
   int status = nextStartAppStatus;
   nextStartAppStatus = AWSTATUS_OK;
   runTimerCalls = 0;
   report(env, "startApp() = %d", status);
   return status;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_EngineStatus_nextStartApp(JNIEnv *env, jclass cls, jint status)
{
   nextStartAppStatus = status;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_EngineStatus_nextRunTimer(JNIEnv *env, jclass cls, jint status)
{
   nextRunTimerStatus = status;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onPaint(JNIEnv *env, jclass cls)
{
   report(env, "onPaint()");
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onNativeUIEvent(JNIEnv *env, jclass cls, jboolean retry)
{
   report(env, "onNativeUIEvent(%s)", retry ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onTouchEvent(JNIEnv *env, jclass cls, jint action, jint x, jint y, jint pointer)
{
   report(env, "onTouchEvent(%d,%d,%d,%d)", action, x, y, pointer);
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onKeyEvent(JNIEnv *env, jclass cls, jchar key)
{
   report(env, "onKeyEvent(%d)", key);
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_resize(JNIEnv *env, jclass cls, jint w, jint h)
{
   report(env, "resize(%d,%d)", w, h);
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onPowerEvent(JNIEnv *env, jclass cls, jboolean start)
{
   report(env, "onPowerEvent(%s)", start ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_glInit(JNIEnv *env, jclass cls)
{
   report(env, "glInit()");
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onStop(JNIEnv *env, jclass cls)
{
   report(env, "onStop()");
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_util_AWTools_setNativeBatteryInfo(JNIEnv *env, jclass cls, jbyte percent)
{
   report(env, "setNativeBatteryInfo(%d)", percent);
}

JNIEXPORT jint JNICALL Java_com_drarolix_ctl_AWAdManager_initialiseProviders(JNIEnv *env, jclass cls)
{
   report(env, "initialiseProviders()");
   return AWSTATUS_OK;
}

JNIEXPORT jint JNICALL Java_com_drarolix_ctl_AWAdProvider_nativeGetState(JNIEnv *env, jclass cls, jstring network)
{
   pthread_mutex_lock(&stateLock);
   int slot = networkSlot(env, network);
   int state = slot < 0 ? 0 : networkStates[slot];
   pthread_mutex_unlock(&stateLock);
   return state;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWAdProvider_nativeSetState(JNIEnv *env, jclass cls, jstring network, jint state)
{
   pthread_mutex_lock(&stateLock);
   int slot = networkSlot(env, network);
   if (slot >= 0)
      networkStates[slot] = state;
   pthread_mutex_unlock(&stateLock);
   const char *name = (*env)->GetStringUTFChars(env, network, NULL);
   report(env, "nativeSetState(%s,%d)", name, state);
   (*env)->ReleaseStringUTFChars(env, network, name);
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWAdProvider_1Amazon_nativeSetState(JNIEnv *env, jclass cls, jint state)
{
   amazonState = state;
   report(env, "Amazon nativeSetState(%d)", state);
}

JNIEXPORT jint JNICALL Java_com_drarolix_ctl_AWAdProvider_1Amazon_nativeGetState(JNIEnv *env, jclass cls)
{
   return amazonState;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWRewardedAdProvider_nativeCallRewardCallback(JNIEnv *env, jclass cls, jstring type, jint value)
{
   const char *name = (*env)->GetStringUTFChars(env, type, NULL);
   report(env, "nativeCallRewardCallback(%s,%d)", name, value);
   (*env)->ReleaseStringUTFChars(env, type, name);
}

JNIEXPORT void JNICALL Java_com_drarolix_aurora_AuAndroidAudioDevice_audioFunc(JNIEnv *env, jobject device, jshortArray buffer)
{
   report(env, "audioFunc(%d samples)", (*env)->GetArrayLength(env, buffer));
}
