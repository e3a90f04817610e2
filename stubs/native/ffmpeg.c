/*
 * Stand-in for the native media library libffmpeg (probing, trimming, compressing, snapshots and
 * transcoding). It hands each call on to the ffprobe and ffmpeg programs of Debian's ffmpeg
 * package, found on PATH: the probe and frame rate come from ffprobe, and trim, split, compress,
 * audio-only (MP3) and the snapshot are ffmpeg runs whose progress fills {total, done} in ms.
 * A file ffprobe cannot read answers as before: width and height -1, no frame rate. Slow or fast
 * motion and the MusicHandler transcoding calls still fail.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

static volatile jint progress[2];
static volatile pid_t job_pid;
static volatile int aborted;

/* Runs argv from PATH and waits for it. Its output goes to out (up to len - 1 bytes) or, with no
 * out, is read as ffmpeg's -progress report, moving progress[1] on from base ms. Returns the exit
 * status, -1 when it could not run or was killed. */
static int run(char **argv, char *out, size_t len, int base) {
    int fd[2], status;
    size_t n = 0;
    pid_t pid;
    char line[256];
    posix_spawn_file_actions_t fa;
    if (pipe2(fd, O_CLOEXEC) != 0) {
        return -1;
    }
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_adddup2(&fa, fd[1], 1);
    status = posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&fa);
    close(fd[1]);
    if (status != 0) {
        close(fd[0]);
        return -1;
    }
    if (out == NULL) {
        job_pid = pid;
        if (aborted) {
            kill(pid, SIGTERM);
        }
    }
    FILE *f = fdopen(fd[0], "r");
    while (fgets(line, sizeof line, f) != NULL) {
        if (out != NULL) {
            size_t k = strlen(line);
            if (n + k < len) {
                memcpy(out + n, line, k + 1);
                n += k;
            }
        } else if (strncmp(line, "out_time_us=", 12) == 0 && atoll(line + 12) > 0) {
            progress[1] = base + (jint) (atoll(line + 12) / 1000);
        }
    }
    fclose(f);
    waitpid(pid, &status, 0);
    job_pid = 0;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* ms as ffmpeg's seconds ("4.023"); a time not known yet (negative) as the start. */
static void seconds(char *buf, size_t len, int ms) {
    ms = ms < 0 ? 0 : ms;
    snprintf(buf, len, "%d.%03d", ms / 1000, ms % 1000);
}

/* "4.023000" seconds as 4023 ms, whatever the C locale. */
static int to_ms(const char *s) {
    char *e;
    int ms = (int) strtol(s, &e, 10) * 1000, scale = 100;
    if (*e == '.') {
        for (e++; *e >= '0' && *e <= '9' && scale > 0; e++, scale /= 10) {
            ms += (*e - '0') * scale;
        }
    }
    return ms;
}

/* v = {width, height, rotation (clockwise), duration ms, audio streams} of the first video
 * stream; fps its average frame rate. Returns -1 when ffprobe cannot read the file. */
static int probe(const char *path, jint v[5], float *fps) {
    char out[4096], *line, *save, *e;
    char *argv[] = {"ffprobe", "-v", "error", "-show_entries",
            "stream=codec_type,width,height,avg_frame_rate:stream_side_data=rotation:format=duration",
            "-of", "default=nw=1", (char *) path, NULL};
    int video = 0, seen = 0;
    v[0] = v[1] = -1;
    v[2] = v[3] = v[4] = 0;
    *fps = 0.0f;
    out[0] = 0;
    if (run(argv, out, sizeof out, 0) != 0) {
        return -1;
    }
    for (line = strtok_r(out, "\n", &save); line != NULL; line = strtok_r(NULL, "\n", &save)) {
        if (strncmp(line, "codec_type=", 11) == 0) {
            video = !seen && strcmp(line + 11, "video") == 0;
            seen |= video;
            v[4] += strcmp(line + 11, "audio") == 0;
        } else if (video && strncmp(line, "width=", 6) == 0) {
            v[0] = atoi(line + 6);
        } else if (video && strncmp(line, "height=", 7) == 0) {
            v[1] = atoi(line + 7);
        } else if (video && strncmp(line, "rotation=", 9) == 0) {
            /* ffprobe gives the display matrix's counter-clockwise angle */
            v[2] = ((-atoi(line + 9)) % 360 + 360) % 360;
        } else if (video && strncmp(line, "avg_frame_rate=", 15) == 0) {
            long num = strtol(line + 15, &e, 10), den = *e == '/' ? strtol(e + 1, NULL, 10) : 1;
            *fps = den > 0 ? (float) num / den : 0.0f;
        } else if (strncmp(line, "duration=", 9) == 0) {
            v[3] = to_ms(line + 9);
        }
    }
    return 0;
}

/* Element i of the object's int[] field, 0 when there is none. */
static int int_at(JNIEnv *env, jobject obj, const char *name, int i) {
    jint value = 0;
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "[I");
    jintArray array = (*env)->GetObjectField(env, obj, id);
    if (array != NULL && i < (*env)->GetArrayLength(env, array)) {
        (*env)->GetIntArrayRegion(env, array, i, 1, &value);
    }
    return value;
}

/* A copy of a String, NULL for null. */
static char *copy(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

/* A copy of element i of the object's ArrayList<String> field, NULL when there is none. */
static char *string_at(JNIEnv *env, jobject obj, const char *name, int i) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/util/ArrayList;");
    jobject list = (*env)->GetObjectField(env, obj, id);
    if (list == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, list);
    if (i >= (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, cls, "size", "()I"))) {
        return NULL;
    }
    return copy(env, (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, cls, "get", "(I)Ljava/lang/Object;"), i));
}

static int int_field(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

/* Trim (editType 0) or split in two (editType 1) inputFilePath[0]; compress scales the video to
 * compressWidth x compressHeight; trimOnlyAudioOrNot 1 writes the audio alone as MP3. */
static int edit(JNIEnv *env, jobject data, int compress) {
    int split = int_field(env, data, "editType") == 1, parts = split ? 2 : 1, result = 0, done = 0, i;
    int start[2], length[2];
    char *in = string_at(env, data, "inputFilePath", 0), *out[2] = {NULL, NULL}, ss[32], t[32], size[32];
    jint info[5];
    float fps;
    aborted = 0;
    progress[0] = progress[1] = 0;
    snprintf(size, sizeof size, "%dx%d", int_field(env, data, "compressWidth"), int_field(env, data, "compressHeight"));
    for (i = 0; i < parts; i++) {
        start[i] = int_at(env, data, split ? "splitStartTime" : "trimStartTime", i);
        length[i] = int_at(env, data, split ? "splitDuration" : "trimDuration", i);
        out[i] = string_at(env, data, split ? "splitOutputFilePath" : "trimFilePath", i);
        if (length[i] <= 0 && in != NULL && probe(in, info, &fps) == 0) {
            length[i] = info[3] - start[i];
        }
        progress[0] += length[i];
    }
    for (i = 0; i < parts && result == 0; i++) {
        char *argv[24] = {"ffmpeg", "-nostdin", "-y", "-v", "error", "-progress", "pipe:1", "-ss", ss, "-i", in};
        int n = 11;
        if (in == NULL || out[i] == NULL) {
            result = -1;
            break;
        }
        seconds(ss, sizeof ss, start[i]);
        seconds(t, sizeof t, length[i]);
        if (length[i] > 0) {
            argv[n++] = "-t";
            argv[n++] = t;
        }
        if (int_field(env, data, "trimOnlyAudioOrNot") == 1) {
            argv[n++] = "-vn";
            argv[n++] = "-f";
            argv[n++] = "mp3";
        } else if (compress) {
            argv[n++] = "-s";
            argv[n++] = size;
        }
        argv[n++] = out[i];
        result = run(argv, NULL, 0, done) == 0 && !aborted ? 0 : -1;
        done += length[i];
    }
    free(in);
    free(out[0]);
    free(out[1]);
    return result;
}

JNIEXPORT void JNICALL Java_com_main_video_activity_Tools_getVideoClipInfo(JNIEnv *env, jclass cls, jstring path) {
}

JNIEXPORT jfloat JNICALL Java_com_main_video_activity_Tools_getVideoFPS(JNIEnv *env, jclass cls, jstring path) {
    jint values[5];
    float fps = 0.0f;
    char *file = copy(env, path);
    if (file != NULL) {
        probe(file, values, &fps);
    }
    free(file);
    return fps;
}

/* {width, height, rotation, duration ms, audio streams (0: no audio)} */
JNIEXPORT jintArray JNICALL Java_com_main_video_activity_Tools_getVideoRealWidthHeight(JNIEnv *env, jclass cls, jstring path) {
    jint values[5] = {-1, -1, 0, 0, 0};
    float fps;
    char *file = copy(env, path);
    if (file != NULL) {
        probe(file, values, &fps);
    }
    free(file);
    jintArray result = (*env)->NewIntArray(env, 5);
    (*env)->SetIntArrayRegion(env, result, 0, 5, values);
    return result;
}

JNIEXPORT jint JNICALL Java_com_main_video_activity_Tools_nativeAVTrim(JNIEnv *env, jclass cls, jobject data) {
    return edit(env, data, 0);
}

JNIEXPORT void JNICALL Java_com_main_video_activity_Tools_nativeAbortTranscoding(JNIEnv *env, jclass cls) {
    aborted = 1;
    if (job_pid > 0) {
        kill(job_pid, SIGTERM);
    }
}

JNIEXPORT void JNICALL Java_com_main_video_activity_Tools_nativeGetTranscodingRunningInfo(JNIEnv *env, jclass cls, jintArray info) {
    jint values[2] = {progress[0], progress[1]};
    (*env)->SetIntArrayRegion(env, info, 0, 2, values);
}

/* The frame at mProjdata.SnapshotTimeSpot ms of mProjdata.inputFilePath as a JPEG at its outputFilePath. */
JNIEXPORT jint JNICALL Java_com_main_video_activity_Tools_nativeSnapshot(JNIEnv *env, jclass cls, jobject project) {
    jobject proj = (*env)->GetObjectField(env, project, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, project),
            "mProjdata", "Lorg/dradelor/videoeditor/database/SerializeProj;"));
    jclass pc = (*env)->GetObjectClass(env, proj);
    int at = int_field(env, proj, "SnapshotTimeSpot"), result = -1;
    char *in = copy(env, (*env)->GetObjectField(env, proj, (*env)->GetFieldID(env, pc, "inputFilePath", "Ljava/lang/String;")));
    char *out = copy(env, (*env)->GetObjectField(env, proj, (*env)->GetFieldID(env, pc, "outputFilePath", "Ljava/lang/String;")));
    char ss[32];
    seconds(ss, sizeof ss, at);
    char *argv[] = {"ffmpeg", "-nostdin", "-y", "-v", "error", "-ss", ss, "-i", in, "-frames:v", "1", "-update", "1",
            "-q:v", "2", out, NULL};
    if (in != NULL && out != NULL) {
        char ignored[256];
        result = run(argv, ignored, sizeof ignored, 0) == 0 ? 0 : -1;
    }
    free(in);
    free(out);
    return result;
}

JNIEXPORT jint JNICALL Java_com_main_video_activity_Tools_nativeVideoCompress(JNIEnv *env, jclass cls, jobject data) {
    return edit(env, data, 1);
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
