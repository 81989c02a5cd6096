/*
 * Stand-in for libguobiv5_jni, the input engine vendor's native library that
 * com.oppo.guobi.gbime.engine.GBApi loads (a device binary that can't be had). It holds only the
 * natives that the project's Java calls:
 * - system dictionaries (loadLanguageDB: guobi/gb_*.ebd, read from the class path): UTF-8 words, one a line;
 * - user dictionaries (udbAttach, chnudbAttach): the Java byte arrays themselves, a 4-byte
 *   little-endian length, then that many bytes of '\0'-ended UTF-8 words (all zeros: empty);
 *   every change is written back into the array, so saving the array saves the words;
 * - word2CodesByInputmod: pinyin (mode 6) from pinyin4j, strokes as digits 1-5 (mode 2) from
 *   Debian's rime-data-stroke (h, s, p, n, z), null when unknown.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LANG_CHINESE 4
#define LANG_ENGLISH 9
#define LANG_MARS 0xE005
#define MODE_STROKE 2
#define MODE_QWERTY_PINYIN 6
#define RES_FAILED (-1)
#define RES_NOT_ENOUGH_SPACE (-28)
#define RES_REPEAT_CN 222
#define RES_REPEAT_EN 233
#define CJK_FIRST 0x4E00
#define CJK_LAST 0x9FA5
#define STROKE_DICT "/usr/share/rime-data/stroke.dict.yaml"
#define MAX_OPTIONS 64

typedef struct { char *data; int len; } Dict;

static Dict chnDict, enDict, marsDict;
static jbyteArray enUdb, chnUdb, chnHotUdb;
static int curLanguage = LANG_CHINESE, curInputMode = 1;
static struct { int engine, option, value; } options[MAX_OPTIONS];
static int optionCount;
static char **strokes;

static Dict *dictOf(int lang)
{
    return lang == LANG_CHINESE ? &chnDict : lang == LANG_ENGLISH ? &enDict
        : lang == LANG_MARS ? &marsDict : NULL;
}

static int dictHas(const Dict *d, const char *w, size_t n)
{
    const char *p = d->data, *end = d->data + d->len;
    while (p && p < end) {
        const char *e = memchr(p, '\n', end - p);
        size_t l = (e ? e : end) - p;
        if (l > 0 && p[l - 1] == '\r') l--;
        if (l == n && memcmp(p, w, n) == 0) return 1;
        p = e ? e + 1 : end;
    }
    return 0;
}

/* A word holding a character of U+4E00..U+9FA5 belongs to the Chinese user dictionary. */
static int isChinese(const unsigned char *w, size_t n)
{
    for (size_t i = 0; i + 2 < n; i++) {
        if ((w[i] & 0xF0) == 0xE0) {
            int cp = (w[i] & 0x0F) << 12 | (w[i + 1] & 0x3F) << 6 | (w[i + 2] & 0x3F);
            if (cp >= CJK_FIRST && cp <= CJK_LAST) return 1;
        }
    }
    return 0;
}

static void attach(JNIEnv *env, jbyteArray *slot, jbyteArray buf)
{
    if (*slot) (*env)->DeleteGlobalRef(env, *slot);
    *slot = buf ? (*env)->NewGlobalRef(env, buf) : NULL;
}

/* Offset of the word in the user dictionary's word area, or -1. */
static int udbFind(const unsigned char *b, int used, const char *w, size_t n)
{
    for (int off = 0; off < used;) {
        const char *e = (const char *) b + 4 + off;
        size_t l = strnlen(e, used - off);
        if (l == n && memcmp(e, w, n) == 0) return off;
        off += l + 1;
    }
    return -1;
}

/* Adds (add != 0) or deletes the word in the attached array and writes the change back. */
static int udbEdit(JNIEnv *env, jbyteArray udb, const char *w, size_t n, int add, int repeat)
{
    int cap = (*env)->GetArrayLength(env, udb);
    unsigned char *b = (unsigned char *) (*env)->GetByteArrayElements(env, udb, NULL);
    int used = cap < 4 ? 0 : b[0] | b[1] << 8 | b[2] << 16 | b[3] << 24;
    if (used < 0 || used > cap - 4) used = 0;
    int off = udbFind(b, used, w, n), ret = 0, changed = 0;
    if (add && off >= 0) {
        ret = repeat;
    } else if (add && used + (int) n + 1 > cap - 4) {
        ret = RES_NOT_ENOUGH_SPACE;
    } else if (add) {
        memcpy(b + 4 + used, w, n);
        b[4 + used + n] = 0;
        used += n + 1;
        changed = 1;
    } else if (off < 0) {
        ret = RES_FAILED;
    } else {
        memmove(b + 4 + off, b + 4 + off + n + 1, used - off - n - 1);
        used -= n + 1;
        memset(b + 4 + used, 0, n + 1);
        changed = 1;
    }
    if (changed) {
        b[0] = used; b[1] = used >> 8; b[2] = used >> 16; b[3] = used >> 24;
    }
    (*env)->ReleaseByteArrayElements(env, udb, (jbyte *) b, changed ? 0 : JNI_ABORT);
    return ret;
}

/* The word's modified UTF-8 without the trailing '\0' (encoded C0 80) that the callers add. */
static const char *wordOf(JNIEnv *env, jstring word, size_t *n)
{
    const char *w = (*env)->GetStringUTFChars(env, word, NULL);
    *n = strlen(w);
    while (*n >= 2 && (unsigned char) w[*n - 2] == 0xC0 && (unsigned char) w[*n - 1] == 0x80)
        *n -= 2;
    return w;
}

static void loadStrokes(void)
{
    strokes = calloc(CJK_LAST - CJK_FIRST + 1, sizeof(char *));
    FILE *f = fopen(STROKE_DICT, "r");
    char line[256];
    while (f && fgets(line, sizeof line, f)) {
        const unsigned char *u = (const unsigned char *) line;
        if ((u[0] & 0xF0) != 0xE0 || line[3] != '\t') continue;
        int cp = (u[0] & 0x0F) << 12 | (u[1] & 0x3F) << 6 | (u[2] & 0x3F);
        if (cp < CJK_FIRST || cp > CJK_LAST || strokes[cp - CJK_FIRST]) continue;
        char *code = line + 4;
        size_t l = 0;
        for (; code[l] && strchr("hspnz", code[l]); l++)
            code[l] = "12345"[strchr("hspnz", code[l]) - "hspnz"];
        code[l] = 0;
        if (l > 0) strokes[cp - CJK_FIRST] = strdup(code);
    }
    if (f) fclose(f);
}

/* The character's first pinyin reading, lower case, no tone, u-umlaut as 'v', or NULL. */
static jstring pinyinOf(JNIEnv *env, jint cp)
{
    jclass helper = (*env)->FindClass(env, "net/sourceforge/pinyin4j/PinyinHelper");
    jclass format = helper ? (*env)->FindClass(env,
            "net/sourceforge/pinyin4j/format/HanyuPinyinOutputFormat") : NULL;
    jclass tone = format ? (*env)->FindClass(env,
            "net/sourceforge/pinyin4j/format/HanyuPinyinToneType") : NULL;
    jclass vchar = tone ? (*env)->FindClass(env,
            "net/sourceforge/pinyin4j/format/HanyuPinyinVCharType") : NULL;
    if (!vchar) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jobject fmt = (*env)->NewObject(env, format, (*env)->GetMethodID(env, format, "<init>", "()V"));
    jobject withoutTone = (*env)->GetStaticObjectField(env, tone, (*env)->GetStaticFieldID(env,
            tone, "WITHOUT_TONE", "Lnet/sourceforge/pinyin4j/format/HanyuPinyinToneType;"));
    jobject withV = (*env)->GetStaticObjectField(env, vchar, (*env)->GetStaticFieldID(env,
            vchar, "WITH_V", "Lnet/sourceforge/pinyin4j/format/HanyuPinyinVCharType;"));
    (*env)->CallVoidMethod(env, fmt, (*env)->GetMethodID(env, format, "setToneType",
            "(Lnet/sourceforge/pinyin4j/format/HanyuPinyinToneType;)V"), withoutTone);
    (*env)->CallVoidMethod(env, fmt, (*env)->GetMethodID(env, format, "setVCharType",
            "(Lnet/sourceforge/pinyin4j/format/HanyuPinyinVCharType;)V"), withV);
    jobjectArray all = (*env)->CallStaticObjectMethod(env, helper, (*env)->GetStaticMethodID(env,
            helper, "toHanyuPinyinStringArray",
            "(CLnet/sourceforge/pinyin4j/format/HanyuPinyinOutputFormat;)[Ljava/lang/String;"),
            (jchar) cp, fmt);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    if (!all || (*env)->GetArrayLength(env, all) == 0) return NULL;
    return (*env)->GetObjectArrayElement(env, all, 0);
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_loadLanguageDB(JNIEnv *env,
        jclass cls, jint lang, jint sort, jbyteArray dat)
{
    Dict *d = dictOf(lang);
    if (!d || !dat) return RES_FAILED;
    free(d->data);
    d->len = (*env)->GetArrayLength(env, dat);
    d->data = malloc(d->len);
    (*env)->GetByteArrayRegion(env, dat, 0, d->len, (jbyte *) d->data);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_initialize(JNIEnv *env, jclass cls)
{
    return chnDict.data && enDict.data ? 0 : RES_FAILED;
}

/* This stand-in keeps no input state: loaded data, user dictionaries and options survive. */
JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_reset(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_setEngineOption(JNIEnv *env,
        jclass cls, jint engine, jint option, jint value)
{
    int i = 0;
    while (i < optionCount && (options[i].engine != engine || options[i].option != option)) i++;
    if (i == MAX_OPTIONS) return RES_FAILED;
    if (i == optionCount) optionCount++;
    options[i].engine = engine;
    options[i].option = option;
    options[i].value = value;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_setCurLanguage(JNIEnv *env,
        jclass cls, jint lang, jint oldLang)
{
    if (!dictOf(lang)) return RES_FAILED;
    curLanguage = lang;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_setCurInputMode(JNIEnv *env,
        jclass cls, jint mode)
{
    switch (mode) {
    case 1: case 2: case 3: case 4: case 6: case 7: case 17: case 18:
        curInputMode = mode;
        return 0;
    default:
        return RES_FAILED;
    }
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_chnudbAttach(JNIEnv *env,
        jclass cls, jint lang, jint count, jbyteArray buf, jbyteArray phraseBuf)
{
    if (lang != LANG_CHINESE || !buf || !phraseBuf) return RES_FAILED;
    attach(env, &chnUdb, buf);
    attach(env, &chnHotUdb, phraseBuf);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_udbAttach(JNIEnv *env,
        jclass cls, jint lang, jint count, jbyteArray buf)
{
    if (lang != LANG_ENGLISH || !buf) return RES_FAILED;
    attach(env, &enUdb, buf);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_resetChnUDBData(JNIEnv *env,
        jclass cls)
{
    jbyteArray all[] = { chnUdb, chnHotUdb };
    if (!chnUdb) return RES_FAILED;
    for (int i = 0; i < 2; i++) {
        int len = (*env)->GetArrayLength(env, all[i]);
        jbyte *zeros = calloc(len, 1);
        (*env)->SetByteArrayRegion(env, all[i], 0, len, zeros);
        free(zeros);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_udbAddPhrase(JNIEnv *env,
        jclass cls, jstring word, jstring freq)
{
    if (!word) return RES_FAILED;
    size_t n;
    const char *w = wordOf(env, word, &n);
    int chinese = isChinese((const unsigned char *) w, n);
    jbyteArray udb = chinese ? chnUdb : enUdb;
    int repeat = chinese ? RES_REPEAT_CN : RES_REPEAT_EN;
    int ret = n == 0 || !udb ? RES_FAILED
        : dictHas(chinese ? &chnDict : &enDict, w, n) ? repeat
        : udbEdit(env, udb, w, n, 1, repeat);
    (*env)->ReleaseStringUTFChars(env, word, w);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_udbDeletePhrase(JNIEnv *env,
        jclass cls, jstring phrase)
{
    if (!phrase) return RES_FAILED;
    size_t n;
    const char *w = wordOf(env, phrase, &n);
    jbyteArray udb = isChinese((const unsigned char *) w, n) ? chnUdb : enUdb;
    int ret = n == 0 || !udb ? RES_FAILED : udbEdit(env, udb, w, n, 0, 0);
    (*env)->ReleaseStringUTFChars(env, phrase, w);
    return ret;
}

JNIEXPORT jstring JNICALL Java_com_oppo_guobi_gbime_engine_GBApi_word2CodesByInputmod(
        JNIEnv *env, jclass cls, jint mode, jint word, jint flag)
{
    if (word < CJK_FIRST || word > CJK_LAST) return NULL;
    if (mode == MODE_QWERTY_PINYIN) return pinyinOf(env, word);
    if (mode != MODE_STROKE) return NULL;
    if (!strokes) loadStrokes();
    const char *code = strokes[word - CJK_FIRST];
    return code ? (*env)->NewStringUTF(env, code) : NULL;
}
