/*
 * model_jni: the MD2 models of com.oppo.model.md2.MdModel. A model is parsed from the file's
 * bytes, posed at a fractional frame (linear between key frames) and written as a non-indexed
 * triangle list into the direct buffers that Java hands in: vertices, flat normals, back normals,
 * and a reflection under the model's floor with its colours. Frames hold packed vertices (one
 * byte per axis, scaled and translated) when compressed, else three floats per vertex.
 * Handles are indices into a table, since Java keeps them as int.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MODELS 64

typedef struct {
    int numVerts, numTris, numFrames;
    float *frames;          /* numFrames * numVerts * 3 */
    int *tris;              /* numTris * 3 vertex indices */
    float *st;              /* numTris * 6 texture coordinates */
    float frame;
    float *pose;            /* numVerts * 3, posed at frame */
    int dirty, keyVertex, regionFrame;
    float keyX, keyY;
    float shadowHeight, depthColor, depthAlpha;
} Model;

static Model *models[MAX_MODELS];

static Model *get(jint ref)
{
    return ref > 0 && ref <= MAX_MODELS ? models[ref - 1] : NULL;
}

static int readInt(const unsigned char *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | p[3] << 24;
}

static float readFloat(const unsigned char *p)
{
    int i = readInt(p);
    float f;
    memcpy(&f, &i, 4);
    return f;
}

static void freeModel(Model *m)
{
    free(m->frames);
    free(m->tris);
    free(m->st);
    free(m->pose);
    free(m);
}

static jboolean boolField(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetBooleanField(env, o, (*env)->GetFieldID(env, c, name, "Z"));
}

static float floatField(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    return (*env)->GetFloatField(env, o, (*env)->GetFieldID(env, c, name, "F"));
}

/* the direct buffer in field name, or NULL when unset or smaller than n floats */
static float *buffer(JNIEnv *env, jobject bufs, const char *name, long n)
{
    jclass c = (*env)->GetObjectClass(env, bufs);
    jobject b = (*env)->GetObjectField(env, bufs,
            (*env)->GetFieldID(env, c, name, "Ljava/nio/FloatBuffer;"));
    if (b == NULL || (*env)->GetDirectBufferCapacity(env, b) < n)
        return NULL;
    return (*env)->GetDirectBufferAddress(env, b);
}

static float *direct(JNIEnv *env, jobject b, long n)
{
    if (b == NULL || (*env)->GetDirectBufferCapacity(env, b) < n)
        return NULL;
    return (*env)->GetDirectBufferAddress(env, b);
}

JNIEXPORT jint JNICALL Java_com_oppo_model_md2_MdModel_md2LoadModel(JNIEnv *env, jobject thiz,
        jint size, jbyteArray data, jobject config, jintArray outRef)
{
    int slot;
    for (slot = 0; slot < MAX_MODELS && models[slot] != NULL; slot++)
        ;
    if (size < 68 || slot == MAX_MODELS)
        return -1;
    unsigned char *d = malloc(size);
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) d);
    int compressed = boolField(env, config, "compressed");
    int reverse = boolField(env, config, "reverseNormal");
    int skinW = readInt(d + 8), skinH = readInt(d + 12), frameSize = readInt(d + 16);
    int numVerts = readInt(d + 24), numSt = readInt(d + 28), numTris = readInt(d + 32);
    int numFrames = readInt(d + 40);
    int ofsSt = readInt(d + 48), ofsTris = readInt(d + 52), ofsFrames = readInt(d + 56);
    int vertSize = compressed ? 4 : 12;
    if (memcmp(d, "IDP2", 4) != 0 || readInt(d + 4) != 8 || skinW <= 0 || skinH <= 0
            || numVerts <= 0 || numTris <= 0 || numFrames <= 0 || frameSize < 40 + numVerts * vertSize
            || ofsSt < 0 || ofsSt + (long) numSt * 4 > size || ofsTris < 0 || ofsTris + (long) numTris * 12 > size
            || ofsFrames < 0 || ofsFrames + (long) numFrames * frameSize > size) {
        free(d);
        return -1;
    }
    Model *m = calloc(1, sizeof(Model));
    m->numVerts = numVerts;
    m->numTris = numTris;
    m->numFrames = numFrames;
    m->frames = malloc(sizeof(float) * numFrames * numVerts * 3);
    m->pose = malloc(sizeof(float) * numVerts * 3);
    m->tris = malloc(sizeof(int) * numTris * 3);
    m->st = malloc(sizeof(float) * numTris * 6);
    for (int f = 0; f < numFrames; f++) {
        const unsigned char *p = d + ofsFrames + (long) f * frameSize;
        for (int v = 0; v < numVerts; v++) {
            for (int k = 0; k < 3; k++) {
                float raw = compressed ? p[40 + v * 4 + k] : readFloat(p + 40 + v * 12 + k * 4);
                m->frames[(f * numVerts + v) * 3 + k] = raw * readFloat(p + k * 4) + readFloat(p + 12 + k * 4);
            }
        }
    }
    int bad = 0;
    for (int t = 0; t < numTris; t++) {
        const unsigned char *p = d + ofsTris + t * 12;
        for (int k = 0; k < 3; k++) {
            /* reversed normals: the triangle's winding is turned */
            int kk = reverse ? 2 - k : k;
            int vi = p[k * 2] | p[k * 2 + 1] << 8, si = p[6 + k * 2] | p[7 + k * 2] << 8;
            if (vi >= numVerts || si >= numSt)
                bad = 1;
            else {
                m->tris[t * 3 + kk] = vi;
                m->st[t * 6 + kk * 2] = (float) (short) (d[ofsSt + si * 4] | d[ofsSt + si * 4 + 1] << 8) / skinW;
                m->st[t * 6 + kk * 2 + 1] = (float) (short) (d[ofsSt + si * 4 + 2] | d[ofsSt + si * 4 + 3] << 8) / skinH;
            }
        }
    }
    free(d);
    if (bad) {
        freeModel(m);
        return -1;
    }
    m->shadowHeight = 0.5f;
    m->depthColor = 0.5f;
    m->depthAlpha = 1.0f;
    m->frame = -1;
    m->regionFrame = (*env)->GetIntField(env, config,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, config), "regionFrame", "I"));
    models[slot] = m;
    jint ref = slot + 1;
    (*env)->SetIntArrayRegion(env, outRef, 0, 1, &ref);
    return 0;
}

/* vertex positions at a fractional frame, clamped to the model's frames */
static void pose(Model *m, float frame, float *out)
{
    if (frame < 0)
        frame = 0;
    if (frame > m->numFrames - 1)
        frame = m->numFrames - 1;
    int f0 = (int) frame, f1 = f0 + 1 < m->numFrames ? f0 + 1 : f0;
    float t = frame - f0;
    const float *a = m->frames + f0 * m->numVerts * 3, *b = m->frames + f1 * m->numVerts * 3;
    for (int i = 0; i < m->numVerts * 3; i++)
        out[i] = a[i] + (b[i] - a[i]) * t;
}

static void setFrame(Model *m, float frame)
{
    if (frame != m->frame) {
        m->frame = frame;
        pose(m, frame, m->pose);
        m->dirty = 1;
    }
}

static void bounds(const Model *m, const float *v, float *min, float *max)
{
    for (int k = 0; k < 3; k++) {
        min[k] = max[k] = v[k];
        for (int i = 1; i < m->numVerts; i++) {
            if (v[i * 3 + k] < min[k]) min[k] = v[i * 3 + k];
            if (v[i * 3 + k] > max[k]) max[k] = v[i * 3 + k];
        }
    }
}

JNIEXPORT jint JNICALL Java_com_oppo_model_md2_MdModel_md2GetNumTriangles(JNIEnv *env, jobject thiz, jint ref)
{
    Model *m = get(ref);
    return m ? m->numTris : 0;
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2SetFrame(JNIEnv *env, jobject thiz, jint ref, jfloat frame)
{
    Model *m = get(ref);
    if (m) setFrame(m, frame);
}

JNIEXPORT jfloat JNICALL Java_com_oppo_model_md2_MdModel_md2GetCurrentFrames(JNIEnv *env, jobject thiz, jint ref)
{
    Model *m = get(ref);
    return m && m->frame >= 0 ? m->frame : 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_model_md2_MdModel_md2GetTotalFrames(JNIEnv *env, jobject thiz, jint ref)
{
    Model *m = get(ref);
    return m ? m->numFrames : 0;
}

/*
 * Writes the posed triangles. fx, fy scale x and y about (cx, floorY); the reflection mirrors
 * the scaled model about its floor.
 */
static void fill(JNIEnv *env, Model *m, jobject config, jobject bufs, float fx, float fy, float cx, float cy)
{
    if (m->frame < 0)
        setFrame(m, 0);
    long n = m->numTris * 9L;
    float min[3], max[3];
    bounds(m, m->pose, min, max);
    float floorY = cy + (min[1] - cy) * fy;
    float *vb = buffer(env, bufs, "vertexBuffer", n);
    float *nb = boolField(env, config, "enableNormal") ? buffer(env, bufs, "normalBuffer", n) : NULL;
    float *bb = boolField(env, config, "enableBack") ? buffer(env, bufs, "normalBackBuffer", n) : NULL;
    float *sb = boolField(env, config, "enableShadow") ? buffer(env, bufs, "vertexShadowBuffer", n) : NULL;
    for (int t = 0; t < m->numTris; t++) {
        float p[9];
        for (int k = 0; k < 3; k++) {
            const float *v = m->pose + m->tris[t * 3 + k] * 3;
            p[k * 3] = cx + (v[0] - cx) * fx;
            p[k * 3 + 1] = cy + (v[1] - cy) * fy;
            p[k * 3 + 2] = v[2];
        }
        if (vb) memcpy(vb + t * 9, p, sizeof(p));
        if (sb) {
            for (int k = 0; k < 3; k++) {
                sb[t * 9 + k * 3] = p[k * 3];
                sb[t * 9 + k * 3 + 1] = 2 * floorY - p[k * 3 + 1];
                sb[t * 9 + k * 3 + 2] = p[k * 3 + 2];
            }
        }
        if (nb || bb) {
            float ux = p[3] - p[0], uy = p[4] - p[1], uz = p[5] - p[2];
            float vx = p[6] - p[0], vy = p[7] - p[1], vz = p[8] - p[2];
            float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
            float len = sqrtf(nx * nx + ny * ny + nz * nz);
            if (len > 0) { nx /= len; ny /= len; nz /= len; }
            for (int k = 0; k < 3; k++) {
                if (nb) { nb[t * 9 + k * 3] = nx; nb[t * 9 + k * 3 + 1] = ny; nb[t * 9 + k * 3 + 2] = nz; }
                if (bb) { bb[t * 9 + k * 3] = -nx; bb[t * 9 + k * 3 + 1] = -ny; bb[t * 9 + k * 3 + 2] = -nz; }
            }
        }
    }
    m->dirty = 0;
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2FillRenderBuffer(JNIEnv *env, jobject thiz,
        jint ref, jobject config, jobject bufs)
{
    Model *m = get(ref);
    if (!m) return;
    float sx = floatField(env, config, "scaleX"), sy = floatField(env, config, "scaleY");
    /* scales apply about the origin; 0 leaves the axis unscaled */
    fill(env, m, config, bufs, sx != 0 ? sx : 1, sy != 0 ? sy : 1, 0, 0);
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2FillRenderBufferII(JNIEnv *env, jobject thiz,
        jint ref, jobject config, jobject bufs)
{
    Model *m = get(ref);
    if (!m) return;
    if (m->frame < 0)
        setFrame(m, 0);
    float w = floatField(env, config, "width"), h = floatField(env, config, "height");
    float s = floatField(env, config, "scale");
    float min[3], max[3];
    bounds(m, m->pose, min, max);
    /* fits the item to width x height at scale, about its centre line and on its floor */
    float fx = w > 0 && s > 0 && max[0] > min[0] ? w * s / (max[0] - min[0]) : 1;
    float fy = h > 0 && s > 0 && max[1] > min[1] ? h * s / (max[1] - min[1]) : 1;
    fill(env, m, config, bufs, fx, fy, (min[0] + max[0]) / 2, min[1]);
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2SetDirtFlag(JNIEnv *env, jobject thiz, jint ref, jboolean dirt)
{
    Model *m = get(ref);
    if (m) m->dirty = dirt;
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2GetTextureCoordsBuffer(JNIEnv *env, jobject thiz,
        jint ref, jobject out)
{
    Model *m = get(ref);
    float *b = m ? direct(env, out, m->numTris * 6L) : NULL;
    if (b) memcpy(b, m->st, sizeof(float) * m->numTris * 6);
}

/* the region: a quad over the model's x, y bounds at its nearest z, in the region frame */
static void region(Model *m, float frame, float *min, float *max)
{
    float *v = malloc(sizeof(float) * m->numVerts * 3);
    pose(m, frame, v);
    bounds(m, v, min, max);
    free(v);
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2GetRegionVertexBuffer(JNIEnv *env, jobject thiz,
        jint ref, jobject out)
{
    Model *m = get(ref);
    float *b = m ? direct(env, out, 18) : NULL;
    if (!b) return;
    float min[3], max[3];
    region(m, m->regionFrame, min, max);
    float q[18] = {min[0], min[1], max[2], max[0], min[1], max[2], min[0], max[1], max[2],
                   max[0], min[1], max[2], max[0], max[1], max[2], min[0], max[1], max[2]};
    memcpy(b, q, sizeof(q));
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2GetRegionNormalBuffer(JNIEnv *env, jobject thiz,
        jint ref, jobject out)
{
    float *b = get(ref) ? direct(env, out, 18) : NULL;
    for (int i = 0; b && i < 18; i++)
        b[i] = i % 3 == 2 ? 1 : 0;
}

/* the reflection fades from depthAlpha at the floor to 0 at shadowHeight of the model's height */
JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2GetShadowColorBuffer(JNIEnv *env, jobject thiz,
        jint ref, jobject out)
{
    Model *m = get(ref);
    float *b = m ? direct(env, out, m->numTris * 12L) : NULL;
    if (!b) return;
    if (m->frame < 0)
        setFrame(m, 0);
    float min[3], max[3];
    bounds(m, m->pose, min, max);
    float reach = (max[1] - min[1]) * m->shadowHeight;
    for (int t = 0; t < m->numTris * 3; t++) {
        float y = m->pose[m->tris[t] * 3 + 1] - min[1];
        float a = reach > 0 ? m->depthAlpha * (1 - y / reach) : 0;
        b[t * 4] = b[t * 4 + 1] = b[t * 4 + 2] = m->depthColor;
        b[t * 4 + 3] = a > 0 ? a : 0;
    }
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2SetShadowHeight(JNIEnv *env, jobject thiz, jint ref, jfloat y)
{
    Model *m = get(ref);
    if (m) m->shadowHeight = y;
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2SetShadowParameters(JNIEnv *env, jobject thiz,
        jint ref, jfloat depthColor, jfloat depthAlpha)
{
    Model *m = get(ref);
    if (m) { m->depthColor = depthColor; m->depthAlpha = depthAlpha; }
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2GetSphereCenter(JNIEnv *env, jobject thiz,
        jint ref, jfloatArray out)
{
    Model *m = get(ref);
    if (!m) return;
    if (m->frame < 0)
        setFrame(m, 0);
    float min[3], max[3], c[3];
    bounds(m, m->pose, min, max);
    for (int k = 0; k < 3; k++)
        c[k] = (min[k] + max[k]) / 2;
    (*env)->SetFloatArrayRegion(env, out, 0, 3, c);
}

JNIEXPORT jfloat JNICALL Java_com_oppo_model_md2_MdModel_md2GetSphereRadius(JNIEnv *env, jobject thiz, jint ref)
{
    Model *m = get(ref);
    if (!m) return 0;
    if (m->frame < 0)
        setFrame(m, 0);
    float min[3], max[3], r = 0;
    bounds(m, m->pose, min, max);
    for (int i = 0; i < m->numVerts; i++) {
        float d = 0;
        for (int k = 0; k < 3; k++) {
            float e = m->pose[i * 3 + k] - (min[k] + max[k]) / 2;
            d += e * e;
        }
        if (d > r) r = d;
    }
    return sqrtf(r);
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2SetKeyVertex(JNIEnv *env, jobject thiz, jint ref, jint v)
{
    Model *m = get(ref);
    if (m && v >= 0 && v < m->numVerts) m->keyVertex = v;
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2SetKeyPosition(JNIEnv *env, jobject thiz,
        jint ref, jfloat x, jfloat y)
{
    Model *m = get(ref);
    if (m) { m->keyX = x; m->keyY = y; }
}

static float extreme(JNIEnv *env, jint ref, float frame, int axis, jintArray coordIndex, int wantMax)
{
    Model *m = get(ref);
    if (!m || axis < 0 || axis > 2) return 0;
    float *v = malloc(sizeof(float) * m->numVerts * 3);
    pose(m, frame, v);
    jint best = 0;
    for (int i = 1; i < m->numVerts; i++)
        if (wantMax ? v[i * 3 + axis] > v[best * 3 + axis] : v[i * 3 + axis] < v[best * 3 + axis])
            best = i;
    float r = v[best * 3 + axis];
    free(v);
    if (coordIndex != NULL && (*env)->GetArrayLength(env, coordIndex) > 0)
        (*env)->SetIntArrayRegion(env, coordIndex, 0, 1, &best);
    return r;
}

JNIEXPORT jfloat JNICALL Java_com_oppo_model_md2_MdModel_md2GetMinCoordinate(JNIEnv *env, jobject thiz,
        jint ref, jfloat frame, jint axis, jintArray coordIndex)
{
    return extreme(env, ref, frame, axis, coordIndex, 0);
}

JNIEXPORT jfloat JNICALL Java_com_oppo_model_md2_MdModel_md2GetMaxCoordinate(JNIEnv *env, jobject thiz,
        jint ref, jfloat frame, jint axis, jintArray coordIndex)
{
    return extreme(env, ref, frame, axis, coordIndex, 1);
}

/* the first frame at which vertex coordIndex (the key vertex when out of range) reaches position on axis, or -1 */
JNIEXPORT jfloat JNICALL Java_com_oppo_model_md2_MdModel_md2GetFrame(JNIEnv *env, jobject thiz,
        jint ref, jint axis, jint coordIndex, jfloat position)
{
    Model *m = get(ref);
    if (!m || axis < 0 || axis > 2) return -1;
    int v = coordIndex >= 0 && coordIndex < m->numVerts ? coordIndex : m->keyVertex;
    for (int f = 0; f + 1 < m->numFrames; f++) {
        float a = m->frames[(f * m->numVerts + v) * 3 + axis];
        float b = m->frames[((f + 1) * m->numVerts + v) * 3 + axis];
        if ((position - a) * (position - b) <= 0)
            return a == b ? f : f + (position - a) / (b - a);
    }
    return -1;
}

JNIEXPORT void JNICALL Java_com_oppo_model_md2_MdModel_md2ReleaseModel(JNIEnv *env, jobject thiz, jint ref)
{
    Model *m = get(ref);
    if (m) {
        freeModel(m);
        models[ref - 1] = NULL;
    }
}
