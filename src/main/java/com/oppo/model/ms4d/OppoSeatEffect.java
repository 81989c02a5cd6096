/*
 * Draws a page-curl effect on an Android Canvas from a touch point and a chosen page corner: the
 * front page, the curled-back page and several gradient shadows. A drag enters through startFlip,
 * which picks the corner and the diagonal length, and then through fliping. Scroller animations
 * feed positions through doAnimation instead. Both paths end in calcPoints, which passes the
 * geometry to native routines and stores the returned fold points in shared fields. draw then
 * reads those fields, using a straight vertical fold when the touch sits on the top or bottom edge
 * and a curved diagonal fold otherwise. setBitmap must supply both bitmaps before draw paints
 * anything, and the page size comes only from the three-argument constructor.
 */
package com.oppo.model.ms4d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.widget.Scroller;

public class OppoSeatEffect {

    /**
     * Divides mTouchToCornerDis to get the front shadow width, and also sets the default cap
     * mMaxFrontShadowW, so a 400 px touch-to-corner distance gives 40 px capped to 10.
     */
    private static final int FRONT_SHADOW_WIDTH_MDPI = 10;
    
    /**
     * Alternate front shadow pair that setFolderBgColor writes into mFrontShadowColors in one
     * branch.
     */
    private static final int FRONT_SHADOW_COLOR_START_1 = 0x80222222;
    
    private static final int FRONT_SHADOW_COLOR_END_1 = 0x00222222;
    
    private static final int FRONT_SHADOW_COLOR_START = 0x80888888;

    private static final int FRONT_SHADOW_COLOR_END = 0x00888888;

    private static final int FOLDER_SHADOW_COLOR_START = 0x00e5e5e5;

    private static final int FOLDER_SHADOW_COLOR_END = 0xb0333333;

    private static final int BACK_SHADOW_COLOR_START_1 = 0x00888888;
    
    private static final int BACK_SHADOW_COLOR_END_1 = 0x00888888;

    private static final int BACK_SHADOW_COLOR_START = 0xaf111111;

    private static final int BACK_SHADOW_COLOR_END = 0x00111111;
    /**
     * Fills the curled-back region before the faded, mirrored front bitmap is drawn over it in
     * drawVertical and drawFolderShadow; setFolderBgColor replaces it.
     */
    int mFolderBgColor = 0xFFF4F4F4;

    /**
     * Pixel margin: calcPoints snaps touches within 2 px of the top or bottom edge and passes it
     * to native code, and VIRTUAL_HIGHT / 2 (integer 1) pads every shadow rectangle by one pixel
     * on each side.
     */
    private static final int VIRTUAL_HIGHT = 2;

    /**
     * Angle in radians subtracted in drawFrontShadow from the touch-to-fold angle to place the
     * shadow's offset point.
     */
    private static final double RADIUS_270 = 2.355;

    /**
     * Filled from native result index 0; drawVertical uses it as the far edge of the back shadow
     * and to find nowX.
     */
    float mMiddleX;

    float mMiddleY;

    float mShadowX1;

    float mShadowX2;

    float mShadowY1;

    float mShadowY2;

    /**
     * Fold control points from getCalcPoints: X1/Y1 and X2/Y2 are the quadratic control points of
     * the two fold curves, and X11/Y11 and X22/Y22 are their start points; X33/X44 come from
     * calcInsectionPoint and X13/X24 from drawBackPageAndShadow.
     */
    float mFolderX2;

    float mFolderY2;

    float mFolderX22;

    float mFolderY22;

    float mFolderX24;

    float mFolderY24;

    float mFolderX1;

    float mFolderY1;

    float mFolderX11;

    float mFolderY11;

    float mFolderX13;

    float mFolderY13;

    float mFolderX33;

    float mFolderY33;

    float mFolderX44;

    float mFolderY44;

    int mWidth;

    int mHeight;

    /**
     * Snapshot of touch and corner state taken at each draw, read later by startUpAnimation and
     * the getters; the three-argument constructor starts it at -width.
     */
    private float mCurrentX = 0;

    private float mCurrentY = 0;

    private int mCurrentCornX = 0;

    private int mCurrentCornY = 0;

    private boolean mCurrentIsLeft = false;

    /**
     * Native result index 10; scales the back and front shadow widths.
     */
    float mTouchToCornerDis;

    float mTouchX;

    float mTouchY;

    int mCornerX;

    int mCornerY;

    /**
     * In mode 0 true for the top-left or bottom-right corner, in mode 1 true for the bottom-right
     * corner; it picks each gradient's direction and the sign of the animation offsets.
     */
    boolean mIsLBorRT;

    /**
     * Set only in mode 1, where it records whether the touch began in the left half even though
     * the corner stays on the right edge.
     */
    boolean mIsLeft;

    /**
     * Color array that createDrawable passes to the front shadow drawables; setFrontShadowColor
     * and setFolderBgColor write into it.
     */
    int[] mFrontShadowColors;

    int mMaxFrontShadowW;
    
    int[] mBackShadowColors;

    int[] mFolderShadowColors;

    GradientDrawable mFrontShadowDrawableVLR;

    GradientDrawable mFrontShadowDrawableVRL;

    GradientDrawable mFrontShadowDrawableHTB;

    GradientDrawable mFrontShadowDrawableHBT;

    GradientDrawable mBackShadowDrawableLR;

    GradientDrawable mBackShadowDrawableRL;

    GradientDrawable mFolderShadowDrawableLR;

    GradientDrawable mFolderShadowDrawableRL;

    Bitmap mFrontBitmap;

    Bitmap mBackBitmap;

    Scroller mScroller;

    /**
     * Page diagonal set by startFlip; used as shadow length so a rotated gradient still spans the
     * page.
     */
    float mMaxLength;

    Paint mPaint;

    Path mPath0;

    Path mPath1;

    Matrix mMatrix;

    /**
     * Row-major 3x3 matrix values; drawFolderShadow overwrites entries 0, 1, 3 and 4 with a
     * reflection, and entries 2 and 5 stay zero because translation is added with pre- and
     * postTranslate.
     */
    float[] mMatrixArray = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };

    /**
     * Fades the mirrored back side of the page in drawVertical and drawFolderShadow.
     */
    ColorMatrixColorFilter mColorMatrixFilter;

    private static final boolean DEBUG = false;

    static {
        // A missing native library is ignored here
        try {
            // If loading fails the error is swallowed, and the first call to either native method
            // then throws UnsatisfiedLinkError.
            System.loadLibrary("ms4d_jni");
        } catch (UnsatisfiedLinkError e) {
        } catch (Exception e) {
        }
    }

    /**
     * Returns at least 17 floats in the order calcPoints unpacks them; isAnim is passed as 1 or 0.
     */
    public static native float[] getCalcPoints(float touchX, float touchY, float cornerX,
            float cornerY, int virtualHight, int isAnim, int W, int H);

    /**
     * Returns the two curve intersection points as x33, y33, x44, y44.
     */
    public static native float[] getCalcInsectionPoint(float folderX11, float folderX22,
            float folderY11, float folderY22, float folderX1, float touchX, float folderY1,
            float touchY, float folderX2, float folderY2);

    /**
     * Mode 0 curls from the nearest corner; mode 1 always curls from a right-edge corner; any
     * other value leaves the corner unchanged in calcCornerXY.
     */
    private int mMode = 1;

    public void setMode(int mode){
        mMode = mode;
    }
   
    public int getMode(){
        return mMode;
    }

    /**
     * Builds the reusable paths, paint, shadow drawables and fade filter; width and height stay 0
     * on this path alone.
     */
    public OppoSeatEffect() {
        mPath0 = new Path();
        mPath1 = new Path();
        mMatrix = new Matrix();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setAntiAlias(true);

        createDrawable();

        // 设置褪色矩阵
        ColorMatrix cm = new ColorMatrix();
        float a = 0.55f;
        // Scales each color channel by 0.55 and adds 80, and scales alpha by 0.2, so an opaque
        // white pixel (255) becomes about 220 per channel with alpha 51.
        float array[] = { a, 0, 0, 0, 80.0f, 0, a, 0, 0, 80.0f, 0, 0, a, 0, 80.0f, 0, 0, 0, 0.2f,
                0, };
        cm.set(array);
        mColorMatrixFilter = new ColorMatrixColorFilter(cm);

        mMaxFrontShadowW = FRONT_SHADOW_WIDTH_MDPI;
    }

    /**
     * mCurrentX starts at -w so the snapshot lies off the left edge until the first draw.
     */
    public OppoSeatEffect(Scroller s, int w, int h) {
        this();
        mWidth = w;
        mHeight = h;
        mCurrentX = -w;
        mScroller = s;
    }

    /**
     * Picks the curl corner by comparing the touch with half the page size (integer-divided); for
     * a 1080x1920 page and touch (300, 1500), mode 0 gives corner (0, 1920) with mIsLBorRT false,
     * while mode 1 gives corner (1080, 1920), mIsLeft true and mIsLBorRT true.
     */
    private final void calcCornerXY(float x, float y) {
        float mw = mWidth / 2;
        float mh = mHeight / 2;

        if (0 == mMode) {
            if (x < mw) {
                if (y < mh) {
                    mCornerX = 0;
                    mCornerY = 0;
                    mIsLBorRT = true;
                } else {
                    mCornerX = 0;
                    mCornerY = mHeight;
                    mIsLBorRT = false;
                }

            } else {
                if (y < mh) {
                    mCornerX = mWidth;
                    mCornerY = 0;
                    mIsLBorRT = false;
                } else {
                    mCornerX = mWidth;
                    mCornerY = mHeight;
                    mIsLBorRT = true;
                }
            }
        } else if (1 == mMode) {
            // Mode 1 always anchors on the right edge; the touched half is only recorded in
            // mIsLeft.
            if (x < mw) {
                mIsLeft = true;
                if (y < mh) {
                    mCornerX = mWidth;
                    mCornerY = 0;
                    mIsLBorRT = false;
                } else {
                    mCornerX = mWidth;
                    mCornerY = mHeight;
                    mIsLBorRT = true;
                }

            } else {
                mIsLeft = false;
                if (y < mh) {
                    mCornerX = mWidth;
                    mCornerY = 0;
                    mIsLBorRT = false;
                } else {
                    mCornerX = mWidth;
                    mCornerY = mHeight;
                    mIsLBorRT = true;
                }
            }
        }

    }

    /**
     * True when mIsLBorRT is false, which in mode 1 means the top-right corner is curling.
     */
    public boolean isTop() {
        return !mIsLBorRT;
    }

    /**
     * Needs the fold points from the same calcPoints pass, since the native routine combines curve
     * start and control points with the touch point.
     */
    private void calcInsectionPoint() {
        float[] insection = getCalcInsectionPoint(mFolderX11, mFolderX22, mFolderY11, mFolderY22,
                mFolderX1, mTouchX, mFolderY1, mTouchY, mFolderX2, mFolderY2);
        mFolderX33 = insection[0];
        mFolderY33 = insection[1];
        mFolderX44 = insection[2];
        mFolderY44 = insection[3];
    }

    /**
     * Clamps the touch near the top and bottom edges, gets all fold geometry from native code, and
     * adds the curve intersections only when the touch lies strictly inside the page.
     */
    private void calcPoints() {
        boolean isAnim = isAnimation();
        // For a 1920 px page a touch at y 1 snaps to 0 and one at y 1919 snaps to 1920, so
        // near-edge drags take the vertical fold.
        if (mTouchY < VIRTUAL_HIGHT) {
            mTouchY = 0;
        }

        if (mTouchY > mHeight - VIRTUAL_HIGHT) {
            mTouchY = mHeight;
        }

        // When the snapped edge is opposite the corner, y is moved 2 px inward so the fold stays
        // diagonal; only an edge on the corner's side keeps 0 or mHeight, which draw treats as a
        // vertical fold.
        if (0 == mTouchY && mCornerY == mHeight) {
            mTouchY = VIRTUAL_HIGHT;
        } else if (mHeight == mTouchY && mCornerY == 0) {
            mTouchY = mHeight - VIRTUAL_HIGHT;
        }
 

        float[] f = getCalcPoints(mTouchX, mTouchY, mCornerX, mCornerY,
                VIRTUAL_HIGHT, isAnim ? 1 : 0, mWidth, mHeight);

        mMiddleX = f[0];
        mMiddleY = f[1];
        mFolderY2 = f[2];
        mFolderX2 = f[3];
        mFolderY22 = f[4];
        mFolderX22 = f[5];
        mFolderX1 = f[6];
        mFolderY1 = f[7];
        mFolderY11 = f[8];
        mFolderX11 = f[9];
        mTouchToCornerDis = f[10];
        mShadowX1 = f[11];
        mShadowY1 = f[12];
        mShadowY2 = f[13];
        mShadowX2 = f[14];
        // The native code can adjust the touch point, so the stored touch is replaced by its
        // result.
        mTouchX = f[15];
        mTouchY = f[16];

        // On the top or bottom edge drawVertical runs, and it does not read the intersection
        // points.
        if (mTouchY > 0 && mTouchY < mHeight) {
            calcInsectionPoint();
        }
    }

    /**
     * Creates the folder, back and front shadow gradients in both directions so each draw only
     * sets bounds and rotation.
     */
    private void createDrawable() {
        int[] folderShadowColors = new int[] { FOLDER_SHADOW_COLOR_START, FOLDER_SHADOW_COLOR_END };
        mFolderShadowDrawableRL = new GradientDrawable(Orientation.RIGHT_LEFT, folderShadowColors);
        mFolderShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mFolderShadowDrawableLR = new GradientDrawable(Orientation.LEFT_RIGHT, folderShadowColors);
        mFolderShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);


        // 背面的阴影
        mBackShadowColors = new int[] { BACK_SHADOW_COLOR_START, BACK_SHADOW_COLOR_END };
        mBackShadowDrawableRL = new GradientDrawable(Orientation.RIGHT_LEFT, mBackShadowColors);
        mBackShadowDrawableRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mBackShadowDrawableLR = new GradientDrawable(Orientation.LEFT_RIGHT, mBackShadowColors);
        mBackShadowDrawableLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 前面的阴影
        mFrontShadowColors = new int[] { FRONT_SHADOW_COLOR_START, FRONT_SHADOW_COLOR_END };
        mFrontShadowDrawableVLR = new GradientDrawable(Orientation.LEFT_RIGHT, mFrontShadowColors);
        mFrontShadowDrawableVLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mFrontShadowDrawableVRL = new GradientDrawable(Orientation.RIGHT_LEFT, mFrontShadowColors);
        mFrontShadowDrawableVRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mFrontShadowDrawableHTB = new GradientDrawable(Orientation.TOP_BOTTOM, mFrontShadowColors);
        mFrontShadowDrawableHTB.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        mFrontShadowDrawableHBT = new GradientDrawable(Orientation.BOTTOM_TOP, mFrontShadowColors);
        mFrontShadowDrawableHBT.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    private void drawByDegree(Canvas canvas) {
        // mPath0 is the folded-away region. The clip-out draws the front page everywhere outside
        // it. The back page, front shadow and folder shadow all clip against this same path, so it
        // must be built first.
        mPath0.reset();
        mPath0.moveTo(mFolderX22, mFolderY22);
        mPath0.quadTo(mFolderX2, mFolderY2, mFolderX44, mFolderY44);
        mPath0.lineTo(mTouchX, mTouchY);
        mPath0.lineTo(mFolderX33, mFolderY33);
        mPath0.quadTo(mFolderX1, mFolderY1, mFolderX11, mFolderY11);
        mPath0.lineTo(mCornerX, mCornerY);
        mPath0.close();

        canvas.save();
        canvas.clipOutPath(mPath0);
        canvas.drawBitmap(mFrontBitmap, 0, 0, mPaint);
        canvas.restore();

        // The back page angle is also handed to the two shadow passes, which all clip against
        // mPath0 built above.
        float degree = drawBackPageAndShadow(canvas);
        drawFrontShadow(canvas, degree);
        drawFolderShadow(canvas, degree);
    }

    /**
     * Renders a fold parallel to the vertical edges: back page between corner and fold, back
     * shadow, front page from the fold to the opposite edge, front shadow at the touch, mirrored
     * faded front strip, then folder shadow, each painted over the last.
     */
    private void drawVertical(Canvas canvas) {
        final int top = 0;
        final int h = mHeight;
        final double margin = 0.5;
        mPath0.reset();
        mPath0.moveTo(mCornerX, mCornerY);
        mPath0.lineTo(mCornerX, mFolderY11);
        mPath0.lineTo(mFolderX22, mFolderY11);
        mPath0.lineTo(mFolderX22, mFolderY22);
        mPath0.close();
        canvas.save();
        canvas.clipPath(mPath0);
        canvas.drawBitmap(mBackBitmap, 0, 0, mPaint);
        canvas.restore();

        GradientDrawable d;
        int l, r;
        // A positive corner x means the right edge is curling, so each gradient runs left to right
        // from the fold.
        if (mCornerX > 0) {
            l = (int) (mFolderX22 - margin);
            r = (int) (mMiddleX + margin);
            d = mBackShadowDrawableLR;
        } else {
            l = (int) (mMiddleX - margin);
            r = (int) (mFolderX22 + margin);
            d = mBackShadowDrawableRL;
        }

        d.setBounds(l, top, r, h);
        d.draw(canvas);

        mPath0.reset();
        mPath0.moveTo(mFolderX22, 0);
        // For a right corner on a 1080 px page rx is 0, so the front page strip runs from the left
        // edge to the fold.
        int rx = mWidth - mCornerX;
        mPath0.lineTo(rx, 0);
        mPath0.lineTo(rx, mHeight);
        mPath0.lineTo(mFolderX22, mHeight);
        canvas.save();
        canvas.clipPath(mPath0);
        canvas.drawBitmap(mFrontBitmap, 0, 0, mPaint);
        canvas.restore();

        float off = mTouchToCornerDis / FRONT_SHADOW_WIDTH_MDPI;
        if (mCornerX > 0) {
            l = (int) (mTouchX - off - margin);
            r = (int) (mTouchX + margin + FRONT_SHADOW_WIDTH_MDPI);
            d = mFrontShadowDrawableVRL;
        } else {
            l = (int) (mTouchX - margin);
            r = (int) (l + off + margin);
            d = mFrontShadowDrawableVLR;
        }

        d.setBounds(l, top, r, h);
        d.draw(canvas);

        // Halfway between the fold start and the middle point; the mirrored strip spans from here
        // to the touch line.
        float nowX = (mFolderX22 + mMiddleX) / 2;

        mPath0.reset();
        mPath0.moveTo(nowX, 0);
        mPath0.lineTo(mTouchX, 0);
        mPath0.lineTo(mTouchX, mHeight);
        mPath0.lineTo(nowX, mHeight);
        mPath0.close();
        canvas.save();
        canvas.clipPath(mPath0);

        mPaint.setStrokeWidth(0);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mFolderBgColor);
        canvas.drawPaint(mPaint);

        // After these two steps a bitmap x lands at mTouchX + mCornerX - x; with corner 1080 and
        // touch 600, x 1080 maps to 600, so the page's corner edge meets the touch line.
        canvas.scale(-1.0f, 1.0f);
        canvas.translate(-mTouchX - mCornerX, 0);
        // The filter is cleared right after the draw so later draws with the shared paint stay
        // unfaded.
        mPaint.setColorFilter(mColorMatrixFilter);

        canvas.drawBitmap(mFrontBitmap, 0, 0, mPaint);
        mPaint.setColorFilter(null);
        canvas.restore();

        if (mCornerX > 0) {
            l = (int) ((mMiddleX + mTouchX) / 2);
            r = (int) (nowX + margin);
            d = mFolderShadowDrawableLR;
        } else {
            l = (int) nowX;
            r = (int) ((mMiddleX + mTouchX) / 2 + margin);
            d = mFolderShadowDrawableRL;
        }

        d.setBounds(l, top, r, h);
        d.draw(canvas);
    }

    /**
     * Requires a scroller, from the three-argument constructor or an earlier start*Animation call.
     */
    public final void abortAnimation() {
        mScroller.abortAnimation();
    }

    /**
     * Advances the scroller and recomputes fold geometry at the new position; returns true when
     * there is no scroller or it has finished, so callers stop redrawing.
     */
    public final boolean doAnimation() {
        if (mScroller != null) {
            mScroller.computeScrollOffset();
            mTouchX = mScroller.getCurrX();
            mTouchY = mScroller.getCurrY();

            calcPoints();
        }

        return mScroller == null || mScroller.isFinished();
    }

    /**
     * Skips null or recycled bitmaps.
     */
    public final void drawBitmap(Canvas canvas, Bitmap b) {
        if (null == b || b.isRecycled()) {
            return;
        }

        canvas.drawBitmap(b, 0, 0, mPaint);
    }

    /**
     * Draws nothing unless both bitmaps are present and unrecycled; otherwise it snapshots the
     * state for startUpAnimation and chooses the fold shape.
     */
    public final void draw(Canvas canvas) {
        if (mFrontBitmap == null || mBackBitmap == null || mFrontBitmap.isRecycled()
                || mBackBitmap.isRecycled()) {
            return;
        }
        mCurrentX = mTouchX;
        mCurrentY = mTouchY;
        mCurrentCornX = mCornerX;
        mCurrentCornY = mCornerY;
        mCurrentIsLeft = mIsLeft;
        if (mTouchY == mHeight || 0 == mTouchY) {
            drawVertical(canvas);// 上下两边翻页
        } else {
            drawByDegree(canvas);// 四边的翻页
        }


    }

    /**
     * Clips to the part of the folded region beyond the midpoints of the two fold curves, draws
     * the back bitmap there with a rotated shadow, and returns the fold angle in degrees for the
     * other shadow passes.
     */
    public float drawBackPageAndShadow(Canvas canvas) {
        int l = 0, r = 0;

        double b = mFolderX2 - mCornerX;
        double a = mFolderY1 - mCornerY;

        // 奥 比例是mx2比上my1

        float degree;
        float lineX = (mFolderX2 - mCornerX) / 2.0f + mFolderX2;
        float width = mTouchToCornerDis / 4 + 1;

        // Weights 1/4, 1/2, 1/4 give the point halfway along each quadratic fold curve, with X1
        // and X2 as the control points.
        mFolderX13 = (2.0f * mFolderX1 + mFolderX33 + mFolderX11) / 4;
        mFolderY13 = (2.0f * mFolderY1 + mFolderY11 + mFolderY33) / 4;

        mFolderX24 = (2.0f * mFolderX2 + mFolderX22 + mFolderX44) / 4;
        mFolderY24 = (2.0f * mFolderY2 + mFolderY22 + mFolderY44) / 4;

        // The shadow starts at the fold point and is mMaxLength long, so after rotation it still
        // covers the strip.
        int top = (int) (mFolderY2 - VIRTUAL_HIGHT / 2);
        int h = (int) (mMaxLength + mFolderY2);
        GradientDrawable d;

        if (!mIsLBorRT) {
            l = (int) (lineX - VIRTUAL_HIGHT / 2);
            r = (int) (lineX + width + VIRTUAL_HIGHT / 2);
            d = mBackShadowDrawableLR;
        } else {
            l = (int) (lineX - width - VIRTUAL_HIGHT / 2);
            r = (int) (lineX + VIRTUAL_HIGHT / 2);
            d = mBackShadowDrawableRL;
        }

        mPath1.reset();
        mPath1.moveTo(mFolderX11, mFolderY11);
        mPath1.lineTo(mFolderX13, mFolderY13);
        mPath1.lineTo(mFolderX24, mFolderY24);
        mPath1.lineTo(mFolderX22, mFolderY22);
        mPath1.lineTo(mCornerX, mCornerY);
        mPath1.close();

        canvas.save();
        canvas.clipPath(mPath0);
        canvas.clipPath(mPath1, Region.Op.INTERSECT);
        canvas.drawBitmap(mBackBitmap, 0, 0, mPaint);
        // atan2 of the corner-to-fold offsets gives the fold's tilt; rotating about (lineX,
        // mFolderY2) aligns the vertical gradient with the fold.
        degree = (float) Math.toDegrees(Math.atan2(b, a));
        canvas.rotate(degree, lineX, mFolderY2);
        d.setBounds(l, top, r, h);
        d.draw(canvas);
        canvas.restore();
        return degree;
    }

    /**
     * Paints the visible back of the curl, the area between the fold-curve midpoints and the touch
     * point, as the front bitmap mirrored across the fold and faded, then lays a rotated gradient
     * along the fold.
     */
    public void drawFolderShadow(Canvas canvas, float degree) {
        int top = 0;
        int l = 0, r = 0;

        float widthX = Math.abs(mShadowX2 - mFolderX2);
        float widthY = Math.abs(mShadowY1 - mFolderY1);
        // The narrower of the two shadow offsets sets the gradient width.
        float shadowWidth = Math.min(widthX, widthY);

        mPath1.reset();
        mPath1.moveTo(mFolderX13, mFolderY13);
        mPath1.lineTo(mFolderX24, mFolderY24);
        mPath1.lineTo(mFolderX44, mFolderY44);
        mPath1.lineTo(mTouchX, mTouchY);
        mPath1.lineTo(mFolderX33, mFolderY33);
        mPath1.close();

        top = (int) (mFolderY22 - VIRTUAL_HIGHT / 2);
        GradientDrawable d;
        int h = (int) (mFolderY22 + mMaxLength);
        if (!mIsLBorRT) {
            l = (int) (mFolderX22 - VIRTUAL_HIGHT / 2);
            r = (int) (mFolderX22 + shadowWidth + VIRTUAL_HIGHT / 2);
            d = mFolderShadowDrawableLR;
        } else {
            l = (int) (mFolderX22 - shadowWidth - VIRTUAL_HIGHT / 2);
            r = (int) (mFolderX22 + VIRTUAL_HIGHT / 2);
            d = mFolderShadowDrawableRL;
        }

        canvas.save();
        canvas.clipPath(mPath0);
        canvas.clipPath(mPath1, Region.Op.INTERSECT);

        // The background fill shows through where the faded bitmap is translucent, since the
        // filter scales alpha to 0.2.
        mPaint.setColor(mFolderBgColor);
        canvas.drawPaint(mPaint);
        mPaint.setColorFilter(mColorMatrixFilter);

        // f1 and f2 form a unit vector along the fold; the matrix below reflects across a line in
        // that direction.
        float dis = (float) Math.hypot(mCornerX - mFolderX2, mFolderY1 - mCornerY);
        float f1 = (mCornerX - mFolderX2) / dis;
        float f2 = (mFolderY1 - mCornerY) / dis;

        mMatrixArray[0] = 1 - 2 * f2 * f2;
        mMatrixArray[1] = 2 * f1 * f2;
        mMatrixArray[3] = 2 * f1 * f2;
        mMatrixArray[4] = 1 - 2 * f1 * f1;
        mMatrix.reset();
        mMatrix.setValues(mMatrixArray);
        // Translating to the fold point and back makes the reflection pivot on (mFolderX2,
        // mFolderY2) instead of the origin.
        mMatrix.preTranslate(-mFolderX2, -mFolderY2);
        mMatrix.postTranslate(mFolderX2, mFolderY2);
        canvas.drawBitmap(mFrontBitmap, mMatrix, mPaint);
        mPaint.setColorFilter(null);

        // Uses the fold angle from drawBackPageAndShadow so the gradient lies along the fold.
        canvas.rotate(degree, mFolderX22, mFolderY22);
        d.setBounds(l, top, r, h);
        d.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws two gradient strips on the flat front page, one along each edge running from the touch
     * point to a fold curve, each clipped to a triangle outside the folded region.
     */
    public void drawFrontShadow(Canvas canvas, float degree) {
        int l = 0, r = 0, t = 0, b = 0;

        float off = mTouchToCornerDis / FRONT_SHADOW_WIDTH_MDPI;
        float w = Math.min(off, mMaxFrontShadowW);
        // Diagonal offset of the shadow's far corner; with w 10 the point (sx, sy) sits about 14
        // px from the touch.
        float fix = w * 1.414f;
        double rd;
        double y = mFolderY1 - mTouchY;
        double x = mTouchX - mFolderX1;
        if (!mIsLBorRT) {
            rd = Math.atan2(y, x) - RADIUS_270;
        } else {
            rd = -Math.atan2(y, x) - RADIUS_270;
        }

        double sx = mTouchX - Math.cos(rd) * fix;
        float sy;
        if (!mIsLBorRT) {
            sy = mTouchY + (float) Math.sin(rd) * fix;
        } else {
            sy = mTouchY - (float) Math.sin(rd) * fix;
        }

        double dis = Math.hypot(sx - mFolderX1, sy - mFolderY1);

        // Distances from the offset point to each control point, plus 1, set the length of each
        // shadow rectangle.
        float longW = (float) (dis + 1);
        dis = Math.hypot(sx - mFolderX2, sy - mFolderY2);

        float shortW = (float) (dis + 1);

        GradientDrawable d;

        if (!mIsLBorRT) {
            l = (int) (mFolderX2 - w - VIRTUAL_HIGHT / 2);
            r = (int) (mFolderX2 + VIRTUAL_HIGHT / 2);
            t = (int) (mFolderY2 - VIRTUAL_HIGHT / 2);
            b = (int) (mFolderY2 + shortW + VIRTUAL_HIGHT / 2);
            d = mFrontShadowDrawableVRL;
        } else {
            l = (int) (mFolderX2 - VIRTUAL_HIGHT / 2);
            r = (int) (mFolderX2 + w + VIRTUAL_HIGHT / 2);
            t = (int) (mFolderY2 - VIRTUAL_HIGHT / 2);
            b = (int) (mFolderY2 + shortW + VIRTUAL_HIGHT / 2);
            d = mFrontShadowDrawableVLR;
        }

        mPath1.reset();
        mPath1.moveTo((float) sx, sy);
        mPath1.lineTo(mTouchX, mTouchY);
        mPath1.lineTo(mFolderX2, mFolderY2);
        mPath1.lineTo(mFolderX22, mFolderY22);
        mPath1.close();

        canvas.save();
        // Clipping out mPath0 keeps this shadow on the visible front page. The intersection limits it
        // to the triangle along one fold edge.
        canvas.clipOutPath(mPath0);
        canvas.clipPath(mPath1, Region.Op.INTERSECT);

        // The rotation here follows the touch-to-X2 edge, not the fold angle.
        x = mFolderX2 - mTouchX;
        y = mTouchY - mFolderY2;
        degree = (float) Math.toDegrees(Math.atan2(x, y));
        canvas.rotate(degree, mFolderX2, mFolderY2);
        d.setBounds(l, t, r, b);
        d.draw(canvas);
        canvas.restore();

        mPath1.reset();
        mPath1.moveTo((float) sx, sy);
        mPath1.lineTo(mTouchX, mTouchY);
        mPath1.lineTo(mFolderX1, mFolderY1);
        mPath1.lineTo(mFolderX11, mFolderY11);
        mPath1.close();
        if (!mIsLBorRT) {
            t = (int) (mFolderY1 - VIRTUAL_HIGHT / 2);
            l = (int) (mFolderX1 - longW - VIRTUAL_HIGHT / 2);
            r = (int) (mFolderX1 + VIRTUAL_HIGHT / 2);
            b = (int) (mFolderY1 + w + VIRTUAL_HIGHT / 2);
            d = mFrontShadowDrawableHTB;
        } else {
            t = (int) (mFolderY1 - w - VIRTUAL_HIGHT / 2);
            l = (int) (mFolderX1 - longW - VIRTUAL_HIGHT / 2);
            r = (int) (mFolderX1 + VIRTUAL_HIGHT / 2);
            b = (int) (mFolderY1 + VIRTUAL_HIGHT / 2);
            d = mFrontShadowDrawableHBT;
        }

        canvas.save();
        canvas.clipOutPath(mPath0);
        canvas.clipPath(mPath1, Region.Op.INTERSECT);

        y = mFolderY1 - mTouchY;
        x = mFolderX1 - mTouchX;
        // The second strip is rotated to follow the touch-to-X1 edge.
        degree = (float) Math.toDegrees(Math.atan2(y, x));
        canvas.rotate(degree, mFolderX1, mFolderY1);
        d.setBounds(l, t, r, b);
        d.draw(canvas);
        canvas.restore();

    }

    /**
     * Updates the touch during a drag and recomputes geometry while keeping the corner chosen by
     * startFlip.
     */
    public final void fliping(float x, float y) {
        mTouchX = x;
        mTouchY = y;

        calcPoints();
    }

    /**
     * True only while a scroller exists and is still running; calcPoints passes this to native
     * code.
     */
    public final boolean isAnimation() {
        if (mScroller != null && !mScroller.isFinished()) {
            return true;
        }

        return false;
    }

    /**
     * -1 for either color leaves everything unchanged, so opaque white cannot be set; otherwise
     * the shared array is updated and four new front drawables replace the old ones.
     */
    public void setFrontShadowColor(int start, int end) {
        if (start != -1 && end != -1) {
            mFrontShadowColors[0] = start;
            mFrontShadowColors[1] = end;
            mFrontShadowDrawableVLR = new GradientDrawable(Orientation.LEFT_RIGHT, new int[] {
                    start, end });
            mFrontShadowDrawableVLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mFrontShadowDrawableVRL = new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {
                    start, end });
            mFrontShadowDrawableVRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mFrontShadowDrawableHTB = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
                    start, end });
            mFrontShadowDrawableHTB.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mFrontShadowDrawableHBT = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] {
                    start, end });
            mFrontShadowDrawableHBT.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }
    }

    /**
     * Every call ends by setting mFolderBgColor to bgColor and writing the default pairs into both
     * shadow color arrays.
     */
    public void setFolderBgColor(int color, int bgColor) {
        if (color == BACK_SHADOW_COLOR_END) {
            mBackShadowColors[0] = 0xff888888;
            mBackShadowColors[1] = BACK_SHADOW_COLOR_END_1;
            if (color > BACK_SHADOW_COLOR_END_1) {
                return;
            }
            mFrontShadowColors[0] = FRONT_SHADOW_COLOR_START_1;
            mFrontShadowColors[1] = FRONT_SHADOW_COLOR_END_1;
        }
        int red = (int) (Color.red(color) * 0.55f + 0x40) & 0xff;
        int green = (int) (Color.green(color) * 0.55f + 0x40) & 0xff;
        int blue = (int) (Color.blue(color) * 0.55f + 0x40) & 0xff;
        int gray = (0xff << 24) | (red << 16) | (green << 8) | blue;

        mFolderBgColor = bgColor;
        mBackShadowColors[0] = BACK_SHADOW_COLOR_START;
        mBackShadowColors[1] = BACK_SHADOW_COLOR_END;
        mFrontShadowColors[0] = FRONT_SHADOW_COLOR_START;
        mFrontShadowColors[1] = FRONT_SHADOW_COLOR_END;
    }

    /**
     * Can be null until an animation is started or a scroller is passed to the constructor.
     */
    public Scroller getScroller() {
        return mScroller;
    }
    
    /**
     * Animates the touch back to 2 px inside the corner and returns mIsLeft; corner (1080, 1920)
     * and touch (600, 1000) with mIsLBorRT true give dx 478 and dy 918, ending at (1078, 1918).
     */
    public boolean startBackAnimation(Context context, int duration) {
        boolean ret = false;
        if (mScroller == null) {
            mScroller = new Scroller(context);
        }

        float dx = 0, dy = 0;

        dx = mCornerX - mTouchX - 2;
        if (mIsLBorRT) {
            dy = mCornerY - mTouchY - 2;

        } else {
            dy = mCornerY - mTouchY + 2;
        }
        mScroller.startScroll((int) mTouchX, (int) mTouchY, (int) dx, (int) dy, duration);

        if (mIsLeft) {
            ret = true;
        }
        return ret;
    }

    /**
     * Scrolls from one page width left of the screen to just inside the corner; a 1080x1920 page
     * with corner (1080, 1920) starts at (-1080, 1820) and moves by (2158, 98).
     */
    public void startLastAnimation(Context context, int duration) {
        if (mScroller == null) {
            mScroller = new Scroller(context);
        }

        int startX = -mWidth; // dx 水平方向偏移量 正数表示开始点在终点左边,负数表示在右边
        int startY = 100;

        startY = Math.abs(mCornerY - startY);

        float dx = mCornerX - startX - 2;
        float dy;
        if (mIsLBorRT) {
            dy = mCornerY - startY - 2;
        } else {
            dy = mCornerY - startY + 2; // dy 垂直方向偏移量 正数表示开始点在终点上边, 负数表示在下边
        }

        mScroller.startScroll(startX, startY, (int) dx, (int) dy, duration); // 动画滑动
    }

    /**
     * Scrolls the reverse way, from the corner to one width left of the screen; with corner (1080,
     * 0) it moves by (-2160, 50) from (1080, 0).
     */
    public void startNextAnimation(Context context, int duration) {
        if (mScroller == null) {
            mScroller = new Scroller(context);
        }

        int startX = -mWidth; // dx 水平方向偏移量 正数表示开始点在终点左边,负数表示在右边
        int startY = 50;

        startY = Math.abs(mCornerY - startY);

        float dx = startX - mCornerX;
        float dy = startY - mCornerY;

        mScroller.startScroll(mCornerX, mCornerY, (int) dx, (int) dy, duration); // 动画滑动
    }

    /**
     * Sends the touch one width past the edge opposite the corner at the corner's height; with
     * width 1080, right corner (1080, 1920) and touch (600, 1000), dx is -1680 so x ends at -1080;
     * returns true when mIsLeft is false.
     */
    public boolean startAnimation(Context context, int duration) {
        boolean isRight = false;
        if (mScroller == null) {
            mScroller = new Scroller(context);
        }

        float dx = 0, dy = 0;
        if (mCornerX > 0) {
            dx = -(mWidth + mTouchX);
            dy = mCornerY - mTouchY;
        } else {
            dx = mWidth - mTouchX;
            dy = mCornerY - mTouchY;
        }
        mScroller.startScroll((int) mTouchX, (int) mTouchY, (int) dx, (int) dy, duration); // 动画滑动

        if (!mIsLeft) {
            isRight = true;
        }
        return isRight;
    }

    /**
     * Both must be non-null and unrecycled for draw to paint.
     */
    public void setBitmap(Bitmap front, Bitmap back) {
        mFrontBitmap = front;
        mBackBitmap = back;
    }

    /**
     * Replays the last drawn position toward the side edge nearest it over 500 ms; calcCornerXY
     * overwrites the live corner and mIsLeft, while dy uses the corner from the last draw.
     */
    public boolean startUpAnimation(Context context) {
        boolean ret = false;
        calcCornerXY(mCurrentX, mCurrentY);

        float dx = 0; // dx 水平方向偏移量 正数表示开始点在终点左边,负数表示在右边
        // Integer half-width: on a 1080 px page a snapshot x of 800 ends at 1080, and one of 300
        // ends at -1080.
        if (mCurrentX > mWidth / 2) { // 当手指在右边触摸时, 偏移mWidth - mCurrentX
            dx = mWidth - mCurrentX;
        } else {
            dx = -mWidth - mCurrentX; // 反之 偏移-mWidth - mCurrentX
        }

        float dy = mCurrentCornY - mCurrentY; // dy 垂直方向偏移量 正数表示开始点在终点上边, 负数表示在下边

        if (mScroller == null) {
            mScroller = new Scroller(context);
        }

        mScroller.startScroll((int) mCurrentX, (int) mCurrentY, (int) dx, (int) dy, 500); // 动画滑动

        // Returns false when the snapshot's half matches the side recorded at the last draw, and
        // true otherwise.
        if ((mCurrentX > mWidth / 2 && !mCurrentIsLeft)
                || (mCurrentX <= mWidth / 2 && mCurrentIsLeft)) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Must run before fliping, since it sets mMaxLength and the corner that later drags and draws
     * use.
     */
    public final void startFlip(float x, float y) {
        mTouchX = x;
        mTouchY = y;
        mMaxLength = (float) Math.hypot(mWidth, mHeight);
        calcCornerXY(mTouchX, mTouchY);
        calcPoints();

    }

    /**
     * Values from the last draw; before any draw x is -width and y is 0.
     */
    public float getCurrentX() {
        return mCurrentX;
    }

    public float getCurrentY() {
        return mCurrentY;
    }


}
