/*
 * Stand-in for the native patch library that com.eltabex.sdk.PackJNI loads ("packjni"); the real one is outside code
 * that can't be had. It applies a plain patch format of its own, which the stand-in server (stubs/server) writes:
 *
 *   "EPATCH01"                 8 bytes, the magic
 *   keep                       8 bytes, big-endian: how many leading bytes of the old file the new file keeps
 *   tail                       the rest: the bytes that follow them in the new file
 *
 * pack(oldPath, newPath, patchPath) writes newPath and returns 0, or a negative number on failure.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int apply(const char *old_path, const char *new_path, const char *patch_path) {
    FILE *patch = fopen(patch_path, "rb");
    if (!patch) return -1;
    unsigned char head[16];
    if (fread(head, 1, 16, patch) != 16 || memcmp(head, "EPATCH01", 8) != 0) {
        fclose(patch);
        return -2;
    }
    unsigned long long keep = 0;
    for (int i = 8; i < 16; i++) keep = (keep << 8) | head[i];
    FILE *old = fopen(old_path, "rb");
    FILE *out = fopen(new_path, "wb");
    if (!old || !out) {
        if (old) fclose(old);
        if (out) fclose(out);
        fclose(patch);
        return -3;
    }
    unsigned char buf[16384];
    int rc = 0;
    while (keep > 0) {
        size_t want = keep < sizeof buf ? (size_t) keep : sizeof buf;
        size_t got = fread(buf, 1, want, old);
        if (got == 0) { rc = -4; break; }
        fwrite(buf, 1, got, out);
        keep -= got;
    }
    size_t n;
    while (rc == 0 && (n = fread(buf, 1, sizeof buf, patch)) > 0) fwrite(buf, 1, n, out);
    fclose(old);
    fclose(patch);
    if (fclose(out) != 0) rc = -5;
    if (rc != 0) remove(new_path);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_eltabex_sdk_PackJNI_pack(JNIEnv *env, jobject self, jstring path, jstring key,
                                                          jstring value) {
    const char *old_path = (*env)->GetStringUTFChars(env, path, NULL);
    const char *new_path = (*env)->GetStringUTFChars(env, key, NULL);
    const char *patch_path = (*env)->GetStringUTFChars(env, value, NULL);
    int rc = apply(old_path, new_path, patch_path);
    (*env)->ReleaseStringUTFChars(env, path, old_path);
    (*env)->ReleaseStringUTFChars(env, key, new_path);
    (*env)->ReleaseStringUTFChars(env, value, patch_path);
    return rc;
}
