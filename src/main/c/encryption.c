/*
 * libencryption: the native side of android.encryption.OppoEncryption.
 *
 * Files, strings and XML assets are enciphered with RC4 under the device key below; a theme file
 * is enciphered under the contents of the key file that sits beside it. RC4 is symmetric, so the
 * same routine encrypts and decrypts. An opened XML asset is decrypted into memory and kept in a
 * table; its handle is the table index plus one (0 means failure). The Android 4.x AssetManager
 * that parsed such a buffer into an XML tree is not part of SDK 35: the handle stands for the
 * decrypted buffer alone.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TEST_VALUE 1
#define MAX_XML_ASSETS 64

static const unsigned char DEVICE_KEY[] = "OppoEncryptionDeviceKey";

static unsigned char *xml_assets[MAX_XML_ASSETS];

static void rc4(const unsigned char *key, size_t key_len, unsigned char *buf, size_t len)
{
    unsigned char s[256];
    size_t i, n;
    unsigned int j = 0, k = 0;

    for (i = 0; i < 256; i++) {
        s[i] = (unsigned char) i;
    }
    for (i = 0; i < 256; i++) {
        unsigned char t = s[i];
        j = (j + t + key[i % key_len]) & 0xff;
        s[i] = s[j];
        s[j] = t;
    }
    j = 0;
    for (n = 0; n < len; n++) {
        unsigned char t;
        k = (k + 1) & 0xff;
        j = (j + s[k]) & 0xff;
        t = s[k];
        s[k] = s[j];
        s[j] = t;
        buf[n] ^= s[(s[k] + s[j]) & 0xff];
    }
}

/* Reads a whole file into a new buffer; returns NULL on failure. */
static unsigned char *read_file(const char *path, size_t *len)
{
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
    long size;

    if (f == NULL) {
        return NULL;
    }
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        buf = malloc(size > 0 ? (size_t) size : 1);
        if (buf != NULL && fread(buf, 1, (size_t) size, f) != (size_t) size) {
            free(buf);
            buf = NULL;
        }
        *len = (size_t) size;
    }
    fclose(f);
    return buf;
}

static int write_file(const char *path, const unsigned char *buf, size_t len)
{
    FILE *f = fopen(path, "wb");
    int ok;

    if (f == NULL) {
        return -1;
    }
    ok = fwrite(buf, 1, len, f) == len;
    return (fclose(f) == 0 && ok) ? 0 : -1;
}

/* Enciphers the file at in under key and writes the result to out: 0, or -1 on failure. */
static int cipher_file(JNIEnv *env, jstring in, jstring out, const unsigned char *key, size_t key_len)
{
    const char *in_path = (*env)->GetStringUTFChars(env, in, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, out, NULL);
    size_t len = 0;
    unsigned char *buf = read_file(in_path, &len);
    int result = -1;

    if (buf != NULL) {
        rc4(key, key_len, buf, len);
        result = write_file(out_path, buf, len);
        free(buf);
    }
    (*env)->ReleaseStringUTFChars(env, in, in_path);
    (*env)->ReleaseStringUTFChars(env, out, out_path);
    return result;
}

static jbyteArray cipher_bytes(JNIEnv *env, jbyteArray in)
{
    jsize len = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *buf;

    if (out == NULL) {
        return NULL;
    }
    buf = (*env)->GetByteArrayElements(env, in, NULL);
    rc4(DEVICE_KEY, sizeof(DEVICE_KEY) - 1, (unsigned char *) buf, (size_t) len);
    (*env)->SetByteArrayRegion(env, out, 0, len, buf);
    /* JNI_ABORT: the caller's array keeps its original bytes. */
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
    return out;
}

JNIEXPORT jint JNICALL
Java_android_encryption_OppoEncryption_NativeOppoEncryptionTestValue(JNIEnv *env, jobject thiz)
{
    return TEST_VALUE;
}

JNIEXPORT jint JNICALL
Java_android_encryption_OppoEncryption_NativeOpenXmlAssetInOppoEncryption(JNIEnv *env,
        jobject thiz, jint cookie, jstring filename)
{
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, clazz, "mObject", "I");
    const char *path;
    unsigned char *buf;
    size_t len = 0;
    int i;

    /* No asset manager handed in through initAssetManager: nothing to open from. */
    if (field == NULL || (*env)->GetIntField(env, thiz, field) == 0 || filename == NULL) {
        return 0;
    }
    path = (*env)->GetStringUTFChars(env, filename, NULL);
    buf = read_file(path, &len);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    if (buf == NULL) {
        return 0;
    }
    rc4(DEVICE_KEY, sizeof(DEVICE_KEY) - 1, buf, len);
    for (i = 0; i < MAX_XML_ASSETS; i++) {
        if (xml_assets[i] == NULL) {
            xml_assets[i] = buf;
            return i + 1;
        }
    }
    free(buf);
    return 0;
}

JNIEXPORT jint JNICALL
Java_android_encryption_OppoEncryption_NativeEncryptFileInOppoEncryption(JNIEnv *env,
        jobject thiz, jstring original, jstring encrypted)
{
    return cipher_file(env, original, encrypted, DEVICE_KEY, sizeof(DEVICE_KEY) - 1);
}

JNIEXPORT jint JNICALL
Java_android_encryption_OppoEncryption_NativeDecryptFileInOppoEncryption(JNIEnv *env,
        jobject thiz, jstring key, jstring encrypted)
{
    return cipher_file(env, key, encrypted, DEVICE_KEY, sizeof(DEVICE_KEY) - 1);
}

JNIEXPORT jbyteArray JNICALL
Java_android_encryption_OppoEncryption_NativeEncryptStringInOppoEncryption(JNIEnv *env,
        jobject thiz, jbyteArray original)
{
    return cipher_bytes(env, original);
}

JNIEXPORT jbyteArray JNICALL
Java_android_encryption_OppoEncryption_NativeDecryptStringInOppoEncryption(JNIEnv *env,
        jobject thiz, jbyteArray key)
{
    return cipher_bytes(env, key);
}

JNIEXPORT jint JNICALL
Java_android_encryption_OppoEncryption_NativeDecryptThemeFileInOppoEncryption(JNIEnv *env,
        jobject thiz, jstring key, jstring theme, jstring encrypted)
{
    const char *key_path = (*env)->GetStringUTFChars(env, key, NULL);
    size_t key_len = 0;
    unsigned char *key_buf = read_file(key_path, &key_len);
    int result = -1;

    (*env)->ReleaseStringUTFChars(env, key, key_path);
    if (key_buf != NULL && key_len > 0) {
        result = cipher_file(env, theme, encrypted, key_buf, key_len);
    }
    free(key_buf);
    return result;
}
