/*
 * Stand-in for the native media library libffmpeg (probing, trimming, compressing, snapshots and
 * transcoding; a device-side engine, not rebuilt here). Every call answers as the library does
 * for a file it cannot read: no probe result (width and height -1), no frame rate, and -1 (failed)
 * from each job; progress and abort calls do nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_main_video_activity_Tools_getVideoClipInfo(JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT jfloat JNICALL Java_com_main_video_activity_Tools_getVideoFPS(JNIEnv *env, jclass cls, jstring path) {
    return 0.0f;
}

/* {width, height, rotation, duration, bit rate} */
JNIEXPORT jintArray JNICALL Java_com_main_video_activity_Tools_getVideoRealWidthHeight(JNIEnv *env, jclass cls, jstring path) {
    jint values[5] = {-1, -1, 0, 0, 0};
    jintArray result = (*env)->NewIntArray(env, 5);
    (*env)->SetIntArrayRegion(env, result, 0, 5, values);
    return result;
}

JNIEXPORT jint JNICALL Java_com_main_video_activity_Tools_nativeAVTrim(JNIEnv *env, jclass cls, jobject data) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_main_video_activity_Tools_nativeAbortTranscoding(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_main_video_activity_Tools_nativeGetTranscodingRunningInfo(JNIEnv *env, jclass cls, jintArray info) {
}

JNIEXPORT jint JNICALL Java_com_main_video_activity_Tools_nativeSnapshot(JNIEnv *env, jclass cls, jobject project) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_main_video_activity_Tools_nativeVideoCompress(JNIEnv *env, jclass cls, jobject data) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_main_video_activity_Tools_nativeVideoSlowOrFastMotion(JNIEnv *env, jclass cls, jobject data) {
    return -1;
}

JNIEXPORT void JNICALL Java_org_dradelor_videoeditor_database_MusicHandler_nativeGetTranscodingRunningInfo(JNIEnv *env, jclass cls, jintArray info) {
}

JNIEXPORT jstring JNICALL Java_org_dradelor_videoeditor_database_MusicHandler_nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(JNIEnv *env, jclass cls, jobject project) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_org_dradelor_videoeditor_database_MusicHandler_nativePicConvertVideoAddMusicAddSubtitle(JNIEnv *env, jclass cls, jobject project) {
    return NULL;
}

JNIEXPORT void JNICALL Java_org_dradelor_videoeditor_database_MusicHandler_nativeAbortTranscoding(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_org_dradelor_videoeditor_database_MusicHandler_nativeVideoTrimSplitMerging(JNIEnv *env, jclass cls, jobject data) {
    return -1;
}
