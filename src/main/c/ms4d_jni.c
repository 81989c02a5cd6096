/*
 * ms4d_jni: the page-curl geometry of com.oppo.model.ms4d.OppoSeatEffect. The page folds along
 * the perpendicular bisector of touch T and corner C; each folded edge is drawn as a quadratic
 * Bezier curve whose control point lies on a page edge at that bisector.
 */
#include <jni.h>
#include <math.h>

static jfloatArray toArray(JNIEnv *env, const float *v, int n)
{
    jfloatArray a = (*env)->NewFloatArray(env, n);
    if (a != NULL)
        (*env)->SetFloatArrayRegion(env, a, 0, n, v);
    return a;
}

typedef struct {
    float mx, my, x2, y2, x22, y22, x1, y1, x11, y11;
} Fold;

static void fold(Fold *f, float tx, float ty, float cx, float cy, float h)
{
    f->mx = (tx + cx) / 2;
    f->my = (ty + cy) / 2;
    /* control point 1 on the corner's horizontal edge, curve start 1 halfway beyond it */
    f->x2 = f->mx - (cy - f->my) * (cy - f->my) / (cx - f->mx);
    f->y2 = cy;
    f->x22 = f->x2 - (cx - f->x2) / 2;
    f->y22 = cy;
    /* control point 2 on the corner's vertical edge; a touch on the corner's own edge folds
       vertically, reaching the opposite edge */
    f->x1 = cx;
    if (cy == f->my) {
        f->y1 = h - cy;
        f->y11 = h - cy;
    } else {
        f->y1 = f->my - (cx - f->mx) * (cx - f->mx) / (cy - f->my);
        f->y11 = f->y1 - (cy - f->y1) / 2;
    }
    f->x11 = cx;
}

JNIEXPORT jfloatArray JNICALL Java_com_oppo_model_ms4d_OppoSeatEffect_getCalcPoints(JNIEnv *env,
        jclass clazz, jfloat tx, jfloat ty, jfloat cx, jfloat cy, jint virtualHight,
        jint isAnim, jint w, jint h)
{
    Fold f;
    if (tx == cx)
        tx = cx > 0 ? cx - virtualHight : cx + virtualHight;
    fold(&f, tx, ty, cx, cy, h);
    /* keep curve start 1 on the page: pull the touch back along the line to the corner */
    if (!isAnim && tx > 0 && tx < w && (f.x22 < 0 || f.x22 > w)) {
        float x22 = f.x22 < 0 ? w - f.x22 : f.x22;
        float dx = fabsf(cx - tx);
        float newDx = w * dx / x22;
        tx = fabsf(cx - newDx);
        ty = fabsf(cy - fabsf(cx - tx) * fabsf(cy - ty) / dx);
        fold(&f, tx, ty, cx, cy, h);
    }
    float out[17] = {
        f.mx, f.my, f.y2, f.x2, f.y22, f.x22, f.x1, f.y1, f.y11, f.x11,
        hypotf(tx - cx, ty - cy),
        cx, (f.y11 + f.y1) / 2, cy, (f.x22 + f.x2) / 2,
        tx, ty
    };
    return toArray(env, out, 17);
}

/* where line a-b meets line c-d */
static void cross(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy,
        float *x, float *y)
{
    float d = (ax - bx) * (cy - dy) - (ay - by) * (cx - dx);
    float p = ax * by - ay * bx, q = cx * dy - cy * dx;
    *x = (p * (cx - dx) - (ax - bx) * q) / d;
    *y = (p * (cy - dy) - (ay - by) * q) / d;
}

JNIEXPORT jfloatArray JNICALL Java_com_oppo_model_ms4d_OppoSeatEffect_getCalcInsectionPoint(
        JNIEnv *env, jclass clazz, jfloat x11, jfloat x22, jfloat y11, jfloat y22, jfloat x1,
        jfloat tx, jfloat y1, jfloat ty, jfloat x2, jfloat y2)
{
    float out[4];
    cross(tx, ty, x1, y1, x22, y22, x11, y11, &out[0], &out[1]);
    cross(tx, ty, x2, y2, x22, y22, x11, y11, &out[2], &out[3]);
    return toArray(env, out, 4);
}
