/*
 * STAND-IN for the JNI library "divesync" (a libdivecomputer wrapper that is not in the project and
 * not packaged here), written for this project from DiveComputerBridge's natives and the JSON its
 * Kotlin callers read. It talks to no real dive computer: the "device" is a file of dives, one JSON
 * object per line, named by the environment variable DIVESYNC_SIM_FILE or the Java system property
 * divesync.sim.file. Each dive object carries at least "fingerprint", "datetime", "maxDepth" and
 * "divetime"; the whole line is handed to onDiveDownloaded as the dive JSON. Lines are listed newest
 * first, as a dive computer reports them.
 *
 * What it does with the transports: nativeConnect checks BleTransport.isConnected(); nativeConnectUsb
 * configures the UsbSerialTransport (9600 8N1, no flow control), sets DTR/RTS and purges. No dive
 * protocol bytes are written or read; headers and dives come from the file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DIVES 512

static char *dives[MAX_DIVES];
static int dive_count = 0;
static jobject transport_ref = NULL;
static char device_name[256];

/* ── tiny JSON helpers (top-level keys of one object) ─────────────────────── */

static const char *skip_string(const char *p) {
    /* p at opening quote; returns pointer after closing quote */
    p++;
    while (*p && *p != '"') { if (*p == '\\' && p[1]) p++; p++; }
    return *p ? p + 1 : p;
}

/* Finds the value of a top-level key; returns start and sets *len, or NULL. */
static const char *find_key(const char *obj, const char *key, size_t *len) {
    int depth = 0;
    size_t klen = strlen(key);
    const char *p = obj;
    while (*p) {
        if (*p == '"') {
            const char *end = skip_string(p);
            if (depth == 1 && (size_t)(end - p) == klen + 2 && strncmp(p + 1, key, klen) == 0) {
                const char *v = end;
                while (*v == ' ' || *v == '\t') v++;
                if (*v != ':') { p = end; continue; }
                v++;
                while (*v == ' ' || *v == '\t') v++;
                const char *e = v;
                if (*e == '"') e = skip_string(e);
                else {
                    int d = 0;
                    while (*e && !(d == 0 && (*e == ',' || *e == '}'))) {
                        if (*e == '{' || *e == '[') d++;
                        else if (*e == '}' || *e == ']') d--;
                        else if (*e == '"') { e = skip_string(e); continue; }
                        e++;
                    }
                }
                *len = (size_t)(e - v);
                return v;
            }
            p = end;
            continue;
        }
        if (*p == '{' || *p == '[') depth++;
        else if (*p == '}' || *p == ']') depth--;
        p++;
    }
    return NULL;
}

/* Copies a string value without quotes (no unescaping needed for fingerprints/dates). */
static void string_value(const char *obj, const char *key, char *out, size_t cap) {
    size_t len = 0;
    const char *v = find_key(obj, key, &len);
    out[0] = 0;
    if (!v) return;
    if (*v == '"') { v++; len = len >= 2 ? len - 2 : 0; }
    if (len >= cap) len = cap - 1;
    memcpy(out, v, len);
    out[len] = 0;
}

static void raw_value(const char *obj, const char *key, char *out, size_t cap, const char *dflt) {
    size_t len = 0;
    const char *v = find_key(obj, key, &len);
    if (!v || len == 0) { snprintf(out, cap, "%s", dflt); return; }
    if (len >= cap) len = cap - 1;
    memcpy(out, v, len);
    out[len] = 0;
}

/* ── simulated device ─────────────────────────────────────────────────────── */

static void free_dives(void) {
    for (int i = 0; i < dive_count; i++) free(dives[i]);
    dive_count = 0;
}

static const char *sim_path(JNIEnv *env, char *buf, size_t cap) {
    const char *envp = getenv("DIVESYNC_SIM_FILE");
    if (envp && *envp) { snprintf(buf, cap, "%s", envp); return buf; }
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "divesync.sim.file");
    jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
    if (!val) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, val, NULL);
    snprintf(buf, cap, "%s", s);
    (*env)->ReleaseStringUTFChars(env, val, s);
    return buf;
}

/* Reads the device file; returns 0, or -1 when it is missing. */
static int load_device(JNIEnv *env) {
    char path[1024];
    free_dives();
    if (!sim_path(env, path, sizeof path)) return -1;
    FILE *f = fopen(path, "r");
    if (!f) return -1;
    char *line = NULL;
    size_t cap = 0;
    ssize_t n;
    while ((n = getline(&line, &cap, f)) > 0 && dive_count < MAX_DIVES) {
        while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r')) line[--n] = 0;
        if (n == 0 || line[0] != '{') continue;
        dives[dive_count++] = strdup(line);
    }
    free(line);
    fclose(f);
    return 0;
}

/* Number of dives newer than the fingerprint (all when it is NULL or not found). */
static int newer_than(const char *fingerprint) {
    if (!fingerprint) return dive_count;
    char fp[256];
    for (int i = 0; i < dive_count; i++) {
        string_value(dives[i], "fingerprint", fp, sizeof fp);
        if (strcmp(fp, fingerprint) == 0) return i;
    }
    return dive_count;
}

static void set_transport(JNIEnv *env, jobject transport) {
    if (transport_ref) (*env)->DeleteGlobalRef(env, transport_ref);
    transport_ref = transport ? (*env)->NewGlobalRef(env, transport) : NULL;
}

static void send_dive(JNIEnv *env, jobject cb, jmethodID progress, jmethodID downloaded, int i, int done, int total) {
    jstring json = (*env)->NewStringUTF(env, dives[i]);
    (*env)->CallVoidMethod(env, cb, downloaded, json);
    (*env)->DeleteLocalRef(env, json);
    (*env)->CallVoidMethod(env, cb, progress, done, total);
}

/* ── natives of com.welvavo.DiveComputerBridge ────────────────────────────── */

JNIEXPORT jstring JNICALL
Java_com_welvavo_DiveComputerBridge_nativeGetSupportedDevices(JNIEnv *env, jobject self, jint mask) {
    static const struct { const char *brand, *model; int transports; } models[] = {
        {"Suunto", "EON Steel", 1 | 32}, {"Suunto", "EON Core", 1 | 32}, {"Suunto", "D5", 1 | 32},
        {"Suunto", "Vyper", 1}, {"Shearwater", "Perdix", 32}, {"Shearwater", "Teric", 32},
        {"Shearwater", "Petrel", 32}, {"Scubapro", "G2", 1 | 32}, {"Garmin", "Descent Mk2", 32},
    };
    char out[4096];
    size_t len = 0;
    int first = 1;
    len += snprintf(out + len, sizeof out - len, "[");
    for (size_t i = 0; i < sizeof models / sizeof models[0]; i++) {
        if (!(models[i].transports & mask)) continue;
        len += snprintf(out + len, sizeof out - len, "%s{\"brand\":\"%s\",\"model\":\"%s\",\"transports\":\"%s%s\"}",
                        first ? "" : ",", models[i].brand, models[i].model,
                        (models[i].transports & 1) ? "serial " : "", (models[i].transports & 32) ? "ble" : "");
        first = 0;
    }
    snprintf(out + len, sizeof out - len, "]");
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint JNICALL
Java_com_welvavo_DiveComputerBridge_nativeConnect(JNIEnv *env, jobject self, jstring address, jstring name, jobject transport) {
    jclass cls = (*env)->GetObjectClass(env, transport);
    jmethodID connected = (*env)->GetMethodID(env, cls, "isConnected", "()Z");
    if (!connected || !(*env)->CallBooleanMethod(env, transport, connected)) return -1;
    if (load_device(env) != 0) return -2;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(device_name, sizeof device_name, "%s", n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    set_transport(env, transport);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_welvavo_DiveComputerBridge_nativeConnectUsb(JNIEnv *env, jobject self, jstring name, jobject transport) {
    jclass cls = (*env)->GetObjectClass(env, transport);
    jmethodID configure = (*env)->GetMethodID(env, cls, "configure", "(IIIII)I");
    jmethodID dtr = (*env)->GetMethodID(env, cls, "setDtr", "(Z)I");
    jmethodID rts = (*env)->GetMethodID(env, cls, "setRts", "(Z)I");
    jmethodID purge = (*env)->GetMethodID(env, cls, "purge", "()V");
    if (!configure || !dtr || !rts || !purge) return -1;
    if ((*env)->CallIntMethod(env, transport, configure, 9600, 8, 0, 0, 0) != 0) return -1;
    (*env)->CallIntMethod(env, transport, dtr, JNI_TRUE);
    (*env)->CallIntMethod(env, transport, rts, JNI_FALSE);
    (*env)->CallVoidMethod(env, transport, purge);
    if ((*env)->ExceptionCheck(env)) return -1;
    if (load_device(env) != 0) return -2;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(device_name, sizeof device_name, "%s", n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    set_transport(env, transport);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_welvavo_DiveComputerBridge_nativeDisconnect(JNIEnv *env, jobject self) {
    set_transport(env, NULL);
    free_dives();
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_welvavo_DiveComputerBridge_nativeEnumerateHeaders(JNIEnv *env, jobject self, jobject callback, jstring fingerprint) {
    if (!transport_ref) return -1;
    const char *fp = fingerprint ? (*env)->GetStringUTFChars(env, fingerprint, NULL) : NULL;
    int n = newer_than(fp);
    if (fp) (*env)->ReleaseStringUTFChars(env, fingerprint, fp);
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID found = (*env)->GetMethodID(env, cls, "onHeaderFound", "(Ljava/lang/String;)V");
    if (!found) return -1;
    for (int i = 0; i < n; i++) {
        char id[256], dt[64], depth[64], time[64], header[512];
        string_value(dives[i], "fingerprint", id, sizeof id);
        string_value(dives[i], "datetime", dt, sizeof dt);
        raw_value(dives[i], "maxDepth", depth, sizeof depth, "0");
        raw_value(dives[i], "divetime", time, sizeof time, "0");
        snprintf(header, sizeof header, "{\"id\":\"%s\",\"datetime\":\"%s\",\"maxDepth\":%s,\"divetime\":%s}", id, dt, depth, time);
        jstring js = (*env)->NewStringUTF(env, header);
        (*env)->CallVoidMethod(env, callback, found, js);
        (*env)->DeleteLocalRef(env, js);
        if ((*env)->ExceptionCheck(env)) return -1;
    }
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_welvavo_DiveComputerBridge_nativeDownloadDives(JNIEnv *env, jobject self, jobject callback, jstring fingerprint) {
    if (!transport_ref) return (*env)->NewStringUTF(env, "{\"error\":\"not connected\"}");
    const char *fp = fingerprint ? (*env)->GetStringUTFChars(env, fingerprint, NULL) : NULL;
    int n = newer_than(fp);
    if (fp) (*env)->ReleaseStringUTFChars(env, fingerprint, fp);
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID progress = (*env)->GetMethodID(env, cls, "onProgress", "(II)V");
    jmethodID downloaded = (*env)->GetMethodID(env, cls, "onDiveDownloaded", "(Ljava/lang/String;)V");
    for (int i = 0; i < n && !(*env)->ExceptionCheck(env); i++) send_dive(env, callback, progress, downloaded, i, i + 1, n);
    char out[64];
    snprintf(out, sizeof out, "{\"count\":%d}", n);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL
Java_com_welvavo_DiveComputerBridge_nativeDownloadSelected(JNIEnv *env, jobject self, jstring fingerprintsJson, jobject callback) {
    if (!transport_ref) return (*env)->NewStringUTF(env, "{\"error\":\"not connected\"}");
    const char *sel = (*env)->GetStringUTFChars(env, fingerprintsJson, NULL);
    jclass cls = (*env)->GetObjectClass(env, callback);
    jmethodID progress = (*env)->GetMethodID(env, cls, "onProgress", "(II)V");
    jmethodID downloaded = (*env)->GetMethodID(env, cls, "onDiveDownloaded", "(Ljava/lang/String;)V");
    int picked[MAX_DIVES], total = 0;
    for (int i = 0; i < dive_count; i++) {
        char fp[256], quoted[260];
        string_value(dives[i], "fingerprint", fp, sizeof fp);
        snprintf(quoted, sizeof quoted, "\"%s\"", fp);
        if (fp[0] && strstr(sel, quoted)) picked[total++] = i;
    }
    (*env)->ReleaseStringUTFChars(env, fingerprintsJson, sel);
    for (int k = 0; k < total && !(*env)->ExceptionCheck(env); k++) send_dive(env, callback, progress, downloaded, picked[k], k + 1, total);
    char out[64];
    snprintf(out, sizeof out, "{\"count\":%d}", total);
    return (*env)->NewStringUTF(env, out);
}
