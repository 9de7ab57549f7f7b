/*
 * Stand-in for the phone's data-recovery engine, the native library androidjnidr behind
 * com.pelvimex.mobilemanager.JNIFunction.DrJniFunction, which is not to be had. Its one disk is the
 * image file named by the environment variable ANDROIDJNIDR_DISK, looked up at
 * DatarecoverySearchDisk (no variable or no file: no disks), with one partition spanning it and
 * 512-byte sectors. A search scans the set sector range on a thread of its own for the signatures
 * of the enabled file types (0 jpg, 1 png) and records each find; progress is in hundredths of a
 * percent. Status: 0 idle, 1 searching, 2 paused, 3 stopped, 4 finished.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define SECTOR 512
#define MAX_FINDS 1024
#define FN(name) Java_com_pelvimex_mobilemanager_JNIFunction_DrJniFunction_##name

enum { IDLE, SEARCHING, PAUSED, STOPPED, FINISHED };

typedef struct {
    char name[32];
    const char *extension;
    long long size;
    long long start;  /* sector */
    int time;         /* seconds into the search */
    int complete;     /* 1 when the end marker was found */
} Find;

static const unsigned char JPG_START[] = {0xFF, 0xD8, 0xFF}, JPG_END[] = {0xFF, 0xD9};
static const unsigned char PNG_START[] = {0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A}, PNG_END[] = {'I', 'E', 'N', 'D'};
static const struct { const char *extension; const unsigned char *start, *end; int start_len, end_len, trailer; } TYPES[] = {
    {"jpg", JPG_START, JPG_END, 3, 2, 0},
    {"png", PNG_START, PNG_END, 8, 4, 4},  /* IEND is followed by its CRC */
};

static pthread_t worker;
static int worker_running;
static char disk_path[4096];
static int disk_count;
static long long disk_size, start_sector, end_sector, current_sector;
static int type_enabled[2] = {1, 1};
static volatile int status = IDLE;
static int use_other_fun;
static time_t started, paused_at;  /* paused_at: when the clock last stopped */
static long long paused_seconds;
static Find finds[MAX_FINDS];
static volatile int find_count;  /* raised only once the entry is filled */

static long long sectors(void) { return disk_size / SECTOR; }

static long long elapsed(void) {
    if (started == 0) return 0;
    time_t now = status == PAUSED || status == STOPPED || status == FINISHED ? paused_at : time(NULL);
    return (long long)(now - started) - paused_seconds;
}

/* Offset just past the end marker found from offset on, or -1 when there is none. */
static long long find_end(FILE *disk, long long offset, int type) {
    unsigned char buffer[65536];
    int keep = TYPES[type].end_len - 1;
    while (fseeko(disk, offset, SEEK_SET) == 0) {
        size_t got = fread(buffer, 1, sizeof buffer, disk);
        if (got < (size_t)TYPES[type].end_len) return -1;
        for (size_t i = 0; i + TYPES[type].end_len <= got; i++)
            if (memcmp(buffer + i, TYPES[type].end, TYPES[type].end_len) == 0)
                return offset + i + TYPES[type].end_len + TYPES[type].trailer;
        offset += got - keep;
    }
    return -1;
}

static void *search(void *unused) {
    FILE *disk = fopen(disk_path, "rb");
    unsigned char sector[SECTOR];
    for (long long s = start_sector; disk && s <= end_sector; s++) {
        while (status == PAUSED) {
            struct timespec wait = {0, 10000000};
            nanosleep(&wait, NULL);
        }
        if (status == STOPPED) break;
        current_sector = s;
        if (fseeko(disk, s * SECTOR, SEEK_SET) != 0 || fread(sector, 1, SECTOR, disk) != SECTOR) break;
        for (int type = 0; type < 2; type++) {
            if (!type_enabled[type] || memcmp(sector, TYPES[type].start, TYPES[type].start_len) != 0) continue;
            long long end = find_end(disk, s * SECTOR + TYPES[type].start_len, type);
            long long limit = (end_sector + 1) * SECTOR;
            if (find_count < MAX_FINDS) {
                Find *f = &finds[find_count];
                snprintf(f->name, sizeof f->name, "f%lld", s);
                f->extension = TYPES[type].extension;
                f->complete = end >= 0 && end <= limit;
                f->size = (f->complete ? end : limit) - s * SECTOR;
                f->start = s;
                f->time = (int)elapsed();
                s += (f->size - 1) / SECTOR;  /* go on after the file */
                find_count++;
            }
            break;
        }
    }
    if (disk) fclose(disk);
    if (status != STOPPED) {
        current_sector = end_sector + 1;
        paused_at = time(NULL);
        status = FINISHED;
    }
    return NULL;
}

static void join_worker(void) {
    if (worker_running) {
        pthread_join(worker, NULL);
        worker_running = 0;
    }
}

static Find *find_at(int position) {
    return position >= 0 && position < find_count ? &finds[position] : NULL;
}

JNIEXPORT jint JNICALL FN(DatarecoverySearchDisk)(JNIEnv *env, jclass cls) {
    const char *path = getenv("ANDROIDJNIDR_DISK");
    struct stat info;
    disk_count = 0;
    disk_size = 0;
    if (path && stat(path, &info) == 0 && S_ISREG(info.st_mode)) {
        snprintf(disk_path, sizeof disk_path, "%s", path);
        disk_count = 1;
        disk_size = info.st_size;
        start_sector = 0;
        end_sector = sectors() - 1;
    }
    return disk_count;
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetDiskInfoDisksize)(JNIEnv *env, jclass cls, jint disk) {
    return disk >= 0 && disk < disk_count ? disk_size : 0;
}

JNIEXPORT jint JNICALL FN(DatarecoveryGetDiskPartCount)(JNIEnv *env, jclass cls, jint disk) {
    return disk >= 0 && disk < disk_count ? 1 : 0;
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetDiskPartInfoPartoffset)(JNIEnv *env, jclass cls, jint disk, jint part) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetDiskPartInfoPartsize)(JNIEnv *env, jclass cls, jint disk, jint part) {
    return disk >= 0 && disk < disk_count && part == 0 ? disk_size : 0;
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetMaxEndSecter)(JNIEnv *env, jclass cls, jint disk, jint part) {
    return disk >= 0 && disk < disk_count && part == 0 ? sectors() - 1 : 0;
}

JNIEXPORT jint JNICALL FN(DatarecoverySetStartAndEndSecter)(JNIEnv *env, jclass cls, jlong start, jlong end) {
    if (start < 0 || end < start || end >= sectors()) return -1;
    start_sector = start;
    end_sector = end;
    return 0;
}

JNIEXPORT jint JNICALL FN(DatarecoverySetFileTypeEnable)(JNIEnv *env, jclass cls, jint position, jint selected) {
    if (position < 0 || position > 1) return -1;
    type_enabled[position] = selected != 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(DatarecoverySearchStart)(JNIEnv *env, jclass cls, jint drive, jint part) {
    if (drive < 0 || drive >= disk_count || part != 0 || status == SEARCHING || status == PAUSED) return -1;
    join_worker();
    find_count = 0;
    current_sector = start_sector;
    started = time(NULL);
    paused_seconds = 0;
    status = SEARCHING;
    if (pthread_create(&worker, NULL, search, NULL) != 0) {
        status = IDLE;
        return -1;
    }
    worker_running = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(DatarecoverySearchPause)(JNIEnv *env, jclass cls) {
    if (status != SEARCHING) return -1;
    paused_at = time(NULL);
    status = PAUSED;
    return 0;
}

JNIEXPORT jint JNICALL FN(DatarecoverySearchResume)(JNIEnv *env, jclass cls) {
    if (status != PAUSED) return -1;
    paused_seconds += time(NULL) - paused_at;
    status = SEARCHING;
    return 0;
}

JNIEXPORT jint JNICALL FN(DatarecoverySearchStop)(JNIEnv *env, jclass cls) {
    if (status == SEARCHING || status == PAUSED) {
        if (status == SEARCHING) paused_at = time(NULL);  /* a paused clock stays where it stopped */
        status = STOPPED;
    }
    join_worker();
    return 0;
}

JNIEXPORT jint JNICALL FN(DatarecoveryGetStatus)(JNIEnv *env, jclass cls) {
    return status;
}

JNIEXPORT jint JNICALL FN(DatarecoveryGetProgressValue)(JNIEnv *env, jclass cls) {
    long long total = end_sector - start_sector + 1;
    if (status == IDLE || total <= 0) return 0;
    if (status == FINISHED) return 10000;
    return (jint)((current_sector - start_sector) * 10000 / total);
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetCurrentSector)(JNIEnv *env, jclass cls, jint drive) {
    return current_sector;
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetElapsedTime)(JNIEnv *env, jclass cls) {
    return elapsed();
}

/* Seconds left at the pace so far. */
JNIEXPORT jlong JNICALL FN(DatarecoveryGetRemainingTime)(JNIEnv *env, jclass cls) {
    long long done = current_sector - start_sector, left = end_sector + 1 - current_sector;
    if (status == FINISHED || status == STOPPED || done <= 0 || left <= 0) return 0;
    return elapsed() * left / done;
}

JNIEXPORT jint JNICALL FN(DatarecoveryCurrentSearchCount)(JNIEnv *env, jclass cls) {
    return find_count;
}

JNIEXPORT jstring JNICALL FN(DatarecoveryGetSearchIndexdataFilename)(JNIEnv *env, jclass cls, jint position) {
    Find *f = find_at(position);
    return f ? (*env)->NewStringUTF(env, f->name) : NULL;
}

JNIEXPORT jstring JNICALL FN(DatarecoveryGetSearchIndexdataExtension)(JNIEnv *env, jclass cls, jint position) {
    Find *f = find_at(position);
    return f ? (*env)->NewStringUTF(env, f->extension) : NULL;
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetSearchIndexdataFilesize)(JNIEnv *env, jclass cls, jint position) {
    Find *f = find_at(position);
    return f ? f->size : 0;
}

JNIEXPORT jlong JNICALL FN(DatarecoveryGetSearchIndexdataStartlocation)(JNIEnv *env, jclass cls, jint position) {
    Find *f = find_at(position);
    return f ? f->start : 0;
}

JNIEXPORT jint JNICALL FN(DatarecoveryGetSearchIndexdataTime)(JNIEnv *env, jclass cls, jint position) {
    Find *f = find_at(position);
    return f ? f->time : 0;
}

JNIEXPORT jint JNICALL FN(DatarecoveryGetSearchIndexdataCheckpointStatus)(JNIEnv *env, jclass cls, jint position) {
    Find *f = find_at(position);
    return f ? f->complete : 0;
}

/* Up to len bytes from offset within the sector on, fewer at the end of the disk. */
static int read_disk(long long position, unsigned char *buffer, int len) {
    FILE *disk = disk_count ? fopen(disk_path, "rb") : NULL;
    int got = 0;
    if (disk) {
        if (len > 0 && position >= 0 && fseeko(disk, position, SEEK_SET) == 0)
            got = (int)fread(buffer, 1, len, disk);
        fclose(disk);
    }
    return got;
}

JNIEXPORT jbyteArray JNICALL FN(DatarecoveryGetTempBuffer2)(JNIEnv *env, jclass cls, jint offset, jint len, jlong sector) {
    unsigned char *buffer = malloc(len > 0 ? len : 1);
    int got = read_disk(sector * SECTOR + offset, buffer, len);
    jbyteArray bytes = (*env)->NewByteArray(env, got);
    (*env)->SetByteArrayRegion(env, bytes, 0, got, (const jbyte *)buffer);
    free(buffer);
    return bytes;
}

/* The sector from offset to its end, as hex text. */
JNIEXPORT jstring JNICALL FN(DatarecoveryGetTempBuffer)(JNIEnv *env, jclass cls, jint offset, jlong sector) {
    unsigned char buffer[SECTOR];
    char hex[2 * SECTOR + 1];
    int got = offset >= 0 && offset < SECTOR ? read_disk(sector * SECTOR + offset, buffer, SECTOR - offset) : 0;
    for (int i = 0; i < got; i++) sprintf(hex + 2 * i, "%02x", buffer[i]);
    hex[2 * got] = 0;
    return (*env)->NewStringUTF(env, hex);
}

/* Chooses the engine's other search routine; this stand-in has one, so it is only recorded. */
JNIEXPORT jint JNICALL FN(DatarecoverysetUseOtherFun)(JNIEnv *env, jclass cls) {
    use_other_fun = 1;
    return 0;
}

/* Answers whether the other routine was chosen. */
JNIEXPORT jint JNICALL FN(DatarecoverysetUseOtherFunSayhello)(JNIEnv *env, jclass cls) {
    return use_other_fun;
}
