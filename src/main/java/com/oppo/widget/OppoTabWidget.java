/*
 * Draws a horizontal row of tabs inside one custom View and turns touches into tab selections.
 * Each tab is a SimpleOppoTabSpec holding a label, a normal icon, a highlight icon and a
 * rectangle. Measuring reads the display size, or the parent's width, to choose landscape or
 * portrait sizing. initTabsArea then cuts the width into equal rectangles stored in the specs.
 * onDraw paints the unfocused tabs, then the focused tab, then the dividers, and every label draw
 * resets the one shared Paint. Touch handling maps coordinates to a tab through those rectangles
 * and reports the result to the selection listener on up or cancel.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

import oppo.R;

public class OppoTabWidget extends View {
    private static final String TAG = "OppoTabWidget";
    private static final boolean DEBUG = false;
    /**
     * Called on ACTION_UP and ACTION_CANCEL with the tab index that is highlighted at that moment.
     */
    private OnOppoTabSelectionChanged mOppoTabSelectionListener = null;

    /**
     * Size the view reports from onMeasure; initTabsArea can enlarge mContentWidth when
     * mTabMaxCount forces tabs wider than an equal share.
     */
    private int mContentWidth = 0;
    private int mContentHeight = 0;

    /**
     * Side length of the square icon box in pixels, derived from mContentHeight times the
     * orientation's icon ratio.
     */
    private int mIconHeight = 0;
    private Paint mPaint = null;
    /**
     * Recomputed after each text size change, because the vertical centering of labels uses its
     * top and bottom.
     */
    private Paint.FontMetricsInt mFmi = null;
    private int mLabelNorColor = 0;
    private int mLabelFocusColor = 0;
    private int mDefaultTextSize = 0;
    private int mDefaultTextSizeLandscape = 0;
    /**
     * Fractions multiplied by a display dimension in initSizeInfo: width in landscape, height in
     * portrait.
     */
    private float mHeightRatioPor = 0.0f;
    private float mHeightRatioLand = 0.0f;
    private float mIconHeightPortRatio = 0.0f;
    private float mIconHeightLandRatio = 0.0f;
    /**
     * The four values below are read with getInteger rather than as dimensions, so they are used
     * as raw pixels with no density scaling.
     */
    private int mIconMarginToTop = 0;
    private int mLabelMarginToBottom = 0;
    private int mTabHlBgTransparentAreaWidth = 0;
    private int mHlTabIconOffsetToNonHlTabIconInYDir = 0;
    private Drawable mDividerDrawable;
    private int mTabTopShadowHeight = 0;

    /**
     * True when the available width is at least the display height; every draw method branches on
     * it for icon and label placement.
     */
    private boolean mCurIsLandMode = false;
    /**
     * Multiplied by the display width in landscape and by the display height in portrait to get
     * mTabSideMargin.
     */
    private float mTabSideMarginRation = 0.0f;
    private int mTabSideMargin = 0;
    private ArrayList<SimpleOppoTabSpec> mOppoTabSpecsList = new ArrayList<SimpleOppoTabSpec>();
    /**
     * While false, onDraw rebuilds the tab rectangles; it is cleared by measuring, configuration
     * changes and regaining window focus.
     */
    private boolean mInitTabsAreaDone = false;
    /**
     * Index of the highlighted tab; it stays -1 until the first initTabsArea with at least one
     * tab, which sets it to 0.
     */
    private int mCurFocusTabIndex = -1;
    private Drawable mTabWidgetBg = null;
    /**
     * Zero or less disables the minimum tab width that initTabsArea applies.
     */
    private int mTabMaxCount = 0;
    /**
     * Backgrounds chosen by position: the first tab, the last tab, and all tabs in between, with
     * separate sets for normal and highlighted tabs.
     */
    private Drawable mTabBgLeft = null;
    private Drawable mTabBgMiddle = null;
    private Drawable mTabBgRight = null;
    private Drawable mTabHlBgLeft = null;
    private Drawable mTabHlBgMiddle = null;
    private Drawable mTabHlBgRight = null;
    /**
     * Zero means the orientation default or mOnlyTextSize is applied before each label is drawn;
     * any other value stays fixed on the paint.
     */
    private int mLabelTextSize = 0;
    private boolean mClickRequestFocus = false;
    /**
     * Appended to labels that are cut to fit their tab.
     */
    private static final String SUSPENSION = "..";
    /**
     * Applied to stateful normal icons so they show their default state, because the same drawable
     * object can also serve as the highlight icon.
     */
    private final static int[] EMPTY_STATE_SET = new int[]{};
    /**
     * Label size for tabs that have no icon, used only when mLabelTextSize is zero.
     */
    private int mOnlyTextSize;


    // for some tricky action
    private boolean mMultiTouch = false;
    /**
     * mMultiTouch is set when a second pointer goes down and freezes ACTION_MOVE tracking.
     * mWaitTouchUpFlag is true from ACTION_DOWN until up or cancel.
     */
    private boolean mWaitTouchUpFlag = false;
    /**
     * Last committed selection; moveAndNotUp restores the highlight to it when a gesture is still
     * pending.
     */
    private int mOldFocusTabIndex = -1;

    public OppoTabWidget(Context context) {
        this(context, null);
    }

    public OppoTabWidget(Context context, AttributeSet attrs) {
        // Passes a fixed default style attribute to the three-argument constructor.
        this(context, attrs, 201392132);
    }

    public OppoTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initialize theme based params first.
        getDrawables();

        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.OppoTabWidget,
                                               defStyle, 0);
        if (null != a) {
            // Only attributes actually present are visited; absent ones keep their field defaults
            // of zero.
            final int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                final int attr = a.getIndex(i);
                // attribute indices within the OppoTabWidget styleable
                switch (attr) {
                    case R.styleable.OppoTabWidget_oppoTabLabelColor:
                        mLabelNorColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabLabelFocusColor:
                        mLabelFocusColor = a.getColor(attr, 0);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabHeightRatioPort:
                        mHeightRatioPor = a.getFloat(attr, 0.0f);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabHeightRatioLand:
                        mHeightRatioLand = a.getFloat(attr, 0.0f);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabIconHeightRatioPort:
                        mIconHeightPortRatio = a.getFloat(attr, 0.0f);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabIconHeightRatioLand:
                        mIconHeightLandRatio = a.getFloat(attr, 0.0f);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabIconMarginTop:
                        mIconMarginToTop = a.getInteger(attr, 0);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabLabelMarginBottom:
                        mLabelMarginToBottom = a.getInteger(attr, 0);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabHighlightTransparentWidth:
                        mTabHlBgTransparentAreaWidth = a.getInteger(attr, 0);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabHighlightIconOffset:
                        mHlTabIconOffsetToNonHlTabIconInYDir = a.getInteger(attr, 0);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabSideMarginRatio:
                        mTabSideMarginRation = a.getFloat(attr, 0.0f);
                        break;
                    case R.styleable.OppoTabWidget_oppoTabLabelSize:
                        mLabelTextSize = a.getDimensionPixelSize(attr, 0);
                        break;
                }
            }
        }
        a.recycle();

        // Applies the background that getDrawables stored in mTabWidgetBg.
        setBackgroundDrawable(mTabWidgetBg);

        // Each of the three resource dimensions replaces its field only when it is positive.
        int defaultTextSize = getContext().getResources().getDimensionPixelSize(201655301);
        if (defaultTextSize > 0) {
            mDefaultTextSize = defaultTextSize;
        }
        int defaultTextSizeLandscape = getContext().getResources().getDimensionPixelSize(201655305);
        if (defaultTextSizeLandscape > 0) {
            mDefaultTextSizeLandscape = defaultTextSizeLandscape;
        }
        int topShadowHeight = getContext().getResources().getDimensionPixelSize(201655306);
        if (topShadowHeight > 0) {
            mTabTopShadowHeight = topShadowHeight;
        }

        // An explicit label size wins over the portrait default; when mLabelTextSize is zero,
        // initSizeInfo later switches to the orientation's default.
        int textSize = mDefaultTextSize;
        if (mLabelTextSize == 0) {
            textSize = mDefaultTextSize;
        } else {
            textSize = mLabelTextSize;
        }
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        mPaint.setColor(mLabelNorColor);
        mFmi = mPaint.getFontMetricsInt();

        setFocusable(true);
        
        // Stored as-is; drawUnFocusTabContent and drawHlTabText apply it to icon-less tabs when no
        // explicit label size was given.
        mOnlyTextSize = getContext().getResources().getDimensionPixelSize(201655307);
    }

    /**
     * The measure specs are ignored, so the size comes entirely from the display and the ratio
     * attributes. initTabsArea runs before setMeasuredDimension, so a width enlarged by
     * mTabMaxCount is what gets reported. Example: portrait 1080x1920 with mHeightRatioPor 0.08
     * gives 1080x153, since 1920*0.08 = 153.6 is truncated.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mInitTabsAreaDone = false;
        initSizeInfo();
        initTabsArea();
        setBackgroundDrawable(mTabWidgetBg);
        setMeasuredDimension(mContentWidth, mContentHeight);
    }

    /**
     * Derives content size, orientation, side margin, icon size and paint size, but not the tab
     * rectangles.
     */
    private void initSizeInfo() {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        int dWidth = d.getWidth();
        int dHeight = d.getHeight();
        ViewParent parent = getParent();
        if (null != parent && parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)parent;
            // Inside a HorizontalScrollView the width is that parent's measured width; inside any
            // other ViewGroup it is the display width minus the parent's horizontal padding.
            if (vg instanceof HorizontalScrollView) {
                dWidth = vg.getMeasuredWidth();
            } else {
                dWidth -= (vg.getPaddingLeft() + vg.getPaddingRight());
            }
        }
        mContentWidth = dWidth;
        int textSize = 0;
        // The adjusted width is compared with the full display height. Example, landscape: width
        // 1920, mHeightRatioLand 0.05 gives height 96, and icon ratio 0.5 gives a 48-pixel icon.
        if (dWidth >= dHeight) {
            mCurIsLandMode = true;
            mContentHeight = (int)(dWidth * mHeightRatioLand);
            mTabSideMargin = (int)(dWidth * mTabSideMarginRation);
            mIconHeight = (int)(mContentHeight * mIconHeightLandRatio);
            textSize = mDefaultTextSizeLandscape;
        } else {
            mCurIsLandMode = false;
            mContentHeight = (int)(dHeight * mHeightRatioPor);
            // In portrait the side margin is scaled by the display height, not the width.
            mTabSideMargin = (int)(dHeight * mTabSideMarginRation);
            mIconHeight = (int)(mContentHeight * mIconHeightPortRatio);
            textSize = mDefaultTextSize;
        }

        // The paint size is left alone when an explicit label size was set.
        if (mLabelTextSize == 0) {
            mPaint.setTextSize(textSize);
        }
        // Refreshed so the font metrics match whatever size the paint now has.
        mFmi = mPaint.getFontMetricsInt();
    }


    private void getDrawables() {
        Resources res = getContext().getResources();

        // One highlight drawable is shared by all three highlight positions.
        Drawable hlDrawable = res.getDrawable(201851926);
        setTabBgLeft(null);
        setTabBgMiddle(null);
        setTabBgRight(null);
        setTabHlBgLeft(hlDrawable);
        setTabHlBgMiddle(hlDrawable);
        setTabHlBgRight(hlDrawable);

        setTabWidgetBg(res.getDrawable(201850983));

        mDividerDrawable = res.getDrawable(201851925);

    }

    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without tabs; with no tabs initTabsArea would only log and return.
        if (null == mOppoTabSpecsList ) {
            return;
        }
        final int count = mOppoTabSpecsList.size();
        if (count <=0 ) {
            return;
        }
        // Rebuilds the rectangles after events that cleared the flag without a new measure pass,
        // such as a configuration change.
        if (false == mInitTabsAreaDone) {
            initTabsArea();
        }
        // Order matters: the focused tab is drawn after the others so its highlight covers them,
        // and the dividers go on top of both.
        drawUnFocusTabsContent(canvas);
        drawFocusTabContent(canvas);
        drawTabDivider(canvas);
    }

    private void initTabsArea() {
        int count = mOppoTabSpecsList.size();
        if (count <= 0) {
            Log.e(TAG, "initTabsArea:mOppoTabSpecsList.size() <= 0, return.");
            return;
        }
        // Integer division, so any remainder pixels stay empty on the right. Example: 1080 / 4 =
        // 270 per tab.
        int width = mContentWidth / count;
        // Keeps tabs from getting narrower than mContentWidth / mTabMaxCount. Example: width 1080,
        // max 4, 6 tabs: 180 < 270, so each tab is 270 wide and mContentWidth becomes 1620, wider
        // than the screen.
        if (mTabMaxCount > 0) {
            int maxCountWidth = (mContentWidth / mTabMaxCount);
            if (width < maxCountWidth) {
                width = maxCountWidth;
                mContentWidth = width * count;
            }
        }
        int height = mContentHeight;
        int l = 0, t = 0, r = 0, b = height;
        for (int i = 0; i < count; i++) {
            r = l + width;
            RectF area = new RectF(l, t, r, b);
            mOppoTabSpecsList.get(i).setTabArea(area);
            l = r;
        }
        // The first tab becomes the highlight by default, and mOldFocusTabIndex is synced so
        // moveAndNotUp has a committed value to restore.
        if (mCurFocusTabIndex < 0) {
            mCurFocusTabIndex = 0;
        }
        mOldFocusTabIndex = mCurFocusTabIndex;

        mInitTabsAreaDone = true;
    }

    private void drawUnFocusTabsContent(Canvas canvas) {
        if (null == mOppoTabSpecsList ) {
            return;
        }
        // With one tab there is nothing unfocused to paint; drawFocusTabContent handles that tab.
        if (mOppoTabSpecsList.size() <= 1) {
            return;
        }
        final int count = mOppoTabSpecsList.size();
        int centerX = 0;
        int l = 0, t = 0, r = 0, b = 0;
        SimpleOppoTabSpec tabSpec = null;
        Drawable tabIcon;
        for (int i = 0; i < count; i++) {
            if (mCurFocusTabIndex == i) {
                continue;
            }
            tabSpec = mOppoTabSpecsList.get(i);
            Drawable tabBg;
            // Background choice by position; with the drawables from getDrawables all three are
            // null and this is skipped.
            if (i == 0) {
                tabBg = mTabBgLeft;
            } else if (i == mOppoTabSpecsList.size() -1) {
                tabBg = mTabBgRight;
            } else {
                tabBg = mTabBgMiddle;
            }
            if (tabBg != null) {
                tabBg.setBounds((int)tabSpec.getTabArea().left, (int)tabSpec.getTabArea().top, (int)tabSpec.getTabArea().right, (int)tabSpec.getTabArea().bottom);
                tabBg.draw(canvas);
            }

            // Portrait: the icon is centred horizontally below a fixed top margin. Example: tab
            // 0..270 with a 60-pixel icon gives centerX 135 and bounds 105..165.
            if (!mCurIsLandMode) { // portrait
                centerX = (int)(tabSpec.getTabArea().left) + (int)((tabSpec.getTabArea().right - tabSpec.getTabArea().left)/2.0f);
                l = centerX - (mIconHeight/2);
                t = mIconMarginToTop;
                r = centerX + (mIconHeight/2);
                b = mIconHeight + mIconMarginToTop;
            } else { // landscape
                // Landscape: the icon sits one side margin in from the tab's left edge and is
                // centred vertically, then shifted down by the top shadow height.
                int tabHeight = (int)(tabSpec.getTabArea().bottom - tabSpec.getTabArea().top);
                l = (int)tabSpec.getTabArea().left + mTabSideMargin;
                t = (tabHeight - mIconHeight)/2 + mTabTopShadowHeight;
                r = l + mIconHeight;
                b = t + mIconHeight;
            }
            tabIcon = tabSpec.getNormalTabIcon();

            // draw tab text
            int offset = drawUnFocusTabContent(canvas, tabSpec);

            // draw tab icon
            if (null != tabIcon) {
                if (tabIcon.isStateful()) {
                    tabIcon.setState(EMPTY_STATE_SET);
                    tabIcon.invalidateSelf();
                }
                // A negative offset means the label is wider than the space beside the icon, so
                // the icon moves left by the same amount.
                if (offset < 0) {
                    l += offset;
                    r += offset;
                }
                tabIcon.setBounds(l, t, r, b);
                tabIcon.draw(canvas);
            }
        }
    }

    private int drawUnFocusTabContent(Canvas canvas, SimpleOppoTabSpec tab) {
        if (null == tab) {
            return 0;
        }
        // mPaint is shared, so a tab with an icon sets the orientation's size back.
        if (mLabelTextSize == 0 && tab.getNormalTabIcon() == null) {
            // A tab without an icon gets the icon-less text size.
            mPaint.setTextSize(mOnlyTextSize);
        } else if (mLabelTextSize == 0) {
            mPaint.setTextSize(mCurIsLandMode ? mDefaultTextSizeLandscape : mDefaultTextSize);
        }
        mPaint.setColor(mLabelNorColor);
        mFmi = mPaint.getFontMetricsInt();
        String tabLabel = null;
        if (null != tab.getTabLabel()) {
            tabLabel = tab.getTabLabel().toString();
        }
        if (null == tabLabel) {
            return 0;
        }
        // Measured with the size and color just set, so the width reflects this tab's font size.
        int labelWidth = (int)mPaint.measureText(tabLabel);
        RectF area = tab.getTabArea();

        // Landscape reserves the icon width; portrait reserves the transparent edge of the
        // highlight background on both sides. Example: a 270-pixel tab with a 15-pixel transparent
        // width leaves 240.
        int maxWidth = 0;
        if (mCurIsLandMode) {
            maxWidth = (int)(area.right - area.left - mIconHeight);
        } else {
            maxWidth = (int)(area.right - area.left - 2*mTabHlBgTransparentAreaWidth);
        }
        // Grows a prefix one character at a time until prefix plus ".." no longer fits, then steps
        // back one character when more than one was taken. Example: if "Sett.." fits but "Setti.."
        // reaches the limit at i = 5, the label becomes "Sett..". A one-character label skips the
        // loop and becomes "..".
        if (labelWidth > maxWidth) {
            String label = SUSPENSION;
            for (int i = 0; i < tabLabel.length() - 1; i++) {
                label = tabLabel.substring(0, i) + SUSPENSION;
                labelWidth = (int)mPaint.measureText(label);
                if (labelWidth < maxWidth) {
                    continue;
                } else {
                    if (i > 1) {
                        label = tabLabel.substring(0, i -1) + SUSPENSION;
                        labelWidth = (int)mPaint.measureText(label);
                    }
                    break;
                }
            }
            tabLabel = label;
        }

        float x = 0.0f, y = 0.0f;
        int tabWidth = (int)(area.right - area.left);
        int offset = 0;
        if (!mCurIsLandMode) {
            // Portrait x centres the possibly shortened label within the tab.
            x = area.left + (tabWidth - mPaint.measureText(tabLabel))/2.0f;
            if (tab.getNormalTabIcon() == null) {
                // Icon-less baseline centres the text box vertically. Example: height 150, top
                // -40, bottom 10 gives (150 - 50) / 2 + 40 = 90, plus the shadow height.
                y = (float)((mContentHeight - (mFmi.bottom - mFmi.top)) / 2 - mFmi.top) + mTabTopShadowHeight;
            } else {
                // With an icon, the baseline sits a fixed margin above the bottom, under the icon.
                y = (float) (mContentHeight - mLabelMarginToBottom);
            }
        } else {
            // Landscape centres the label in the space right of the icon. Example: tab 480, margin
            // 24, icon 48 leaves 384; label 300 gives tempOffset 42, so x = left + 114. Label 420
            // gives -18, which is returned, so the icon shifts left 18 and the text starts at left
            // + 54.
            int spaceWidth = tabWidth - 2* mTabSideMargin - mIconHeight;
            int tempOffset = (spaceWidth - labelWidth) / 2;
            if (tempOffset < 0) {
                offset = tempOffset;
            }
            if (tab.getNormalTabIcon() == null) {
                x = area.left + (tabWidth - mPaint.measureText(tabLabel))/2.0f;
            } else {
                x = area.left + mTabSideMargin + mIconHeight + tempOffset;
            }
            y = (float)((mContentHeight - (mFmi.bottom - mFmi.top)) / 2 - mFmi.top) + mTabTopShadowHeight;
        }
        canvas.drawText(tabLabel, x, y, mPaint);
        return offset;
    }

    private void drawFocusTabContent(Canvas canvas) {
        if (null == mOppoTabSpecsList) {
            return;
        }
        final int count = mOppoTabSpecsList.size();
        if (count <= 0) {
            return;
        }
        if (mCurFocusTabIndex < 0) {
            mCurFocusTabIndex = 0;
        }
        // An index beyond the list, for example after tabs were removed, falls back to the first
        // tab.
        if (mCurFocusTabIndex >= count) {
            mCurFocusTabIndex = 0;
        }

        SimpleOppoTabSpec tabSpec = mOppoTabSpecsList.get(mCurFocusTabIndex);

        Drawable tabBg;
        if (mCurFocusTabIndex == 0) {
            tabBg = mTabHlBgLeft;
        } else if (mCurFocusTabIndex == mOppoTabSpecsList.size() -1) {
            tabBg = mTabHlBgRight;
        } else {
            tabBg = mTabHlBgMiddle;
        }

        if (tabBg != null) {
            tabBg.setBounds((int)tabSpec.getTabArea().left, (int)tabSpec.getTabArea().top, (int)tabSpec.getTabArea().right, (int)tabSpec.getTabArea().bottom);
            tabBg.draw(canvas);
        }

        int l = 0, t = 0, r = 0, b = 0;
        if (!mCurIsLandMode) { // portrait
            int centerX = (int)(tabSpec.getTabArea().left) + (int)((tabSpec.getTabArea().right - tabSpec.getTabArea().left)/2.0f);
            l = centerX - (mIconHeight/2);
            // Only the top moves by the highlight offset, so the highlight icon's bounds are
            // shorter than the normal icon by that offset.
            t = mIconMarginToTop + mHlTabIconOffsetToNonHlTabIconInYDir;
            r = centerX + (mIconHeight/2);
            b = mIconHeight + mIconMarginToTop;
        } else { // landscape
            int tabHeight = (int)(tabSpec.getTabArea().bottom - tabSpec.getTabArea().top);
            l = (int)tabSpec.getTabArea().left + mTabSideMargin;
            t = (tabHeight - mIconHeight)/2 + mTabTopShadowHeight;
            r = l + mIconHeight;
            b = t + mIconHeight;
        }

        // draw tab text
        int offset = drawHlTabText(tabSpec, canvas);

        // draw tab icon
        Drawable tabIcon = tabSpec.getHighlightTabIcon();
        if (null != tabIcon) {
            if (tabIcon.isStateful()) {
                // A stateful highlight icon is put in the selected state, which separates it from
                // the normal icon when both are the same drawable.
                tabIcon.setState(new int[] { android.R.attr.state_selected });
                tabIcon.invalidateSelf();
            }
            if (offset < 0) {
                l += offset;
                r += offset;
            }
            tabIcon.setBounds(l, t, r, b);
            tabIcon.draw(canvas);
        }
    }

    /**
     * Same layout and truncation rules as drawUnFocusTabContent, but with the focus color and the
     * highlight icon deciding the text size. The label is checked before the paint is touched, so
     * a label-less tab leaves the paint unchanged.
     */
    private int drawHlTabText(SimpleOppoTabSpec tab, Canvas canvas) {
        if (null == tab) {
            return 0;
        }
        String tabLabel = null;
        if (null != tab.getTabLabel()) {
            tabLabel = tab.getTabLabel().toString();
        }
        if (null == tabLabel) {
            return 0;
        }
        if (mLabelTextSize == 0 && tab.getHighlightTabIcon() == null) {
                mPaint.setTextSize(mOnlyTextSize);
        } else if (mLabelTextSize == 0) {
            mPaint.setTextSize(mCurIsLandMode ? mDefaultTextSizeLandscape : mDefaultTextSize);
        }
        mPaint.setColor(mLabelFocusColor);
        mFmi = mPaint.getFontMetricsInt();
        int labelWidth = (int) mPaint.measureText(tabLabel);

        RectF area = tab.getTabArea();
        int maxWidth = 0;
        if (mCurIsLandMode) {
            maxWidth = (int) (area.right - area.left - mIconHeight);
        } else {
            maxWidth = (int) (area.right - area.left - 2 * mTabHlBgTransparentAreaWidth);
        }
        if (labelWidth > maxWidth) {
            String label = SUSPENSION;
            for (int i = 0; i < tabLabel.length() - 1; i++) {
                label = tabLabel.substring(0, i) + SUSPENSION;
                labelWidth = (int) mPaint.measureText(label);
                if (labelWidth < maxWidth) {
                    continue;
                } else {
                    if (i > 1) {
                        label = tabLabel.substring(0, i - 1) + SUSPENSION;
                        labelWidth = (int) mPaint.measureText(label);
                    }
                    break;
                }
            }
            tabLabel = label;
        }

        float x = 0.0f;
        int offset = 0;
        int y = 0;
        int tabWidth = (int)(area.right - area.left);
        if (!mCurIsLandMode) {
            x = area.left + (tabWidth - mPaint.measureText(tabLabel))/2.0f;
            if (tab.getHighlightTabIcon() == null) {
                y = (mContentHeight - (mFmi.bottom - mFmi.top)) / 2 - mFmi.top + mTabTopShadowHeight;
            } else {
                y = mContentHeight - mLabelMarginToBottom;
            }
        } else {
            int spaceWidth = tabWidth - 2* mTabSideMargin - mIconHeight;
            int tempOffset = (spaceWidth - labelWidth) / 2;
            if (tempOffset < 0) {
                offset = tempOffset;
            }
            if (tab.getHighlightTabIcon() == null) {
                x = area.left + (tabWidth - mPaint.measureText(tabLabel))/2.0f;
            } else {
                x = area.left + mTabSideMargin + mIconHeight + tempOffset;
            }
            // Same vertical centering as the icon-less portrait case, here kept as an int.
            y = (mContentHeight - (mFmi.bottom - mFmi.top)) / 2 - mFmi.top + mTabTopShadowHeight;
        }
        canvas.drawText(tabLabel, x, y, mPaint);

        return offset;

    }

    private void drawTabDivider(Canvas canvas) {
        if (null == mOppoTabSpecsList ) {
            return;
        }
        if (mOppoTabSpecsList.size() <= 1) {
            return;
        }
        final int count = mOppoTabSpecsList.size();
        int l = 0, r = 0;
        SimpleOppoTabSpec tabSpec = null;
        // Walks every boundary between neighbouring tabs; the last tab's right edge gets no
        // divider.
        for (int i = 0; i < count -1; i++) {
            tabSpec = mOppoTabSpecsList.get(i);
            // The divider is 2 px wide, centred on the boundary from right - 1 to right + 1.
            l = (int)(tabSpec.getTabArea().right - 1.0f);
            r = l + 2;
            // Without a divider drawable the whole pass stops at the first boundary.
            if (null == mDividerDrawable) {
                Log.w(TAG, "drawTabDivider: there is no tab divider to draw!");
                return;
            }
            mDividerDrawable.setBounds(l, (int)tabSpec.getTabArea().top, r, (int)tabSpec.getTabArea().bottom);
            mDividerDrawable.draw(canvas);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Sizes are recomputed without a new measure pass; the rectangles are rebuilt lazily by
        // the next onDraw.
        mInitTabsAreaDone = false;
        initSizeInfo();
        setBackgroundDrawable(mTabWidgetBg);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Losing focus changes nothing; regaining it repeats the size refresh, so display changes
        // made meanwhile are picked up.
        if (!hasWindowFocus) {
            return;
        }

        mInitTabsAreaDone = false;
        initSizeInfo();
        setBackgroundDrawable(mTabWidgetBg);
    }

    /**
     * Used from outside while a gesture is pending: it clears the pending flag and restores the
     * last committed selection. It does not invalidate the view itself.
     */
    public void moveAndNotUp() {
        if (mWaitTouchUpFlag) {
            mWaitTouchUpFlag = false;
            if (-1 == mOldFocusTabIndex) {
                return;
            }
            mCurFocusTabIndex = mOldFocusTabIndex;
        }
    }

    /**
     * Returns true for every action, so the view keeps receiving the whole gesture. Only ACTION_UP
     * and ACTION_CANCEL reach the listener; DOWN and MOVE only move the highlight.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int x = (int)event.getX();
        int y = (int)event.getY();
        int newTabIdx = 0;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                mWaitTouchUpFlag = true;
                mMultiTouch = false;
                newTabIdx = getClickedTabIndex(x, y);
                // A down outside every tab is still consumed, so later MOVE and UP events arrive.
                if (-1 == newTabIdx) {//out of bounds
                    return true;
                }
                if (mCurFocusTabIndex != newTabIdx) {
                    mCurFocusTabIndex = newTabIdx;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a second pointer has gone down, moves are ignored until the next
                // ACTION_DOWN clears the flag.
                if (mMultiTouch) {
                    return true;
                }
                newTabIdx = getClickedTabIndex(x, y);
                if (-1 == newTabIdx) {//out of bounds
                    return true;
                }
                if (mCurFocusTabIndex != newTabIdx) {
                    mCurFocusTabIndex = newTabIdx;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                mWaitTouchUpFlag = false;
                // A release outside every tab keeps the highlight set during MOVE. The click sound
                // plays only when the release lands on a tab.
                newTabIdx = getClickedTabIndex(x, y);
                if (-1 == newTabIdx) {//out of bounds
                    newTabIdx = mCurFocusTabIndex;
                } else {
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
                if (mCurFocusTabIndex != newTabIdx) {
                    mCurFocusTabIndex = newTabIdx;
                    invalidate();
                }
                // Commits the selection that moveAndNotUp restores later; the listener's second
                // argument is mClickRequestFocus as stored.
                mOldFocusTabIndex = mCurFocusTabIndex;
                if (null != mOppoTabSelectionListener) {
                    mOppoTabSelectionListener.onOppoTabSelectionChanged(mCurFocusTabIndex, mClickRequestFocus);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mWaitTouchUpFlag = false;
                // A cancelled gesture still reports the current highlight, which may be a tab
                // reached during MOVE.
                if (mCurFocusTabIndex < 0) {
                    mCurFocusTabIndex = 0;
                }
                invalidate();
                if (null != mOppoTabSelectionListener) {
                    mOppoTabSelectionListener.onOppoTabSelectionChanged(mCurFocusTabIndex, mClickRequestFocus);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mMultiTouch = true;
                break;
            default:
                break;
        }

        return true;
    }

    private int getClickedTabIndex(int x, int y) {
        if (null == mOppoTabSpecsList ) {
            return -1;
        }
        int tabCount = mOppoTabSpecsList.size();
        if (tabCount <= 0) {
            return -1;
        }
        int clickedIdx = -1;
        RectF r = null;
        for (int i = 0; i < tabCount; i++) {
            r = mOppoTabSpecsList.get(i).getTabArea();
            // Strict comparisons leave shared edges unmatched. Example: tabs 0..270 and 270..540
            // with x = 270 return -1.
            if (r.left < x && r.right > x && r.top < y && r.bottom > y) {
                clickedIdx = i;
                break;
            }
        }
        return clickedIdx;
    }

    public int getTabCount() {
        if (null == mOppoTabSpecsList ) {
            return 0;
        }
        return mOppoTabSpecsList.size();
    }

    public void setDividerDrawable(Drawable drawable) {
        mDividerDrawable = drawable;
    }

    /**
     * The resource is resolved immediately, and the result replaces the drawable loaded by
     * getDrawables.
     */
    public void setDividerDrawable(int resId) {
        mDividerDrawable = getContext().getResources().getDrawable(resId);
    }

    /**
     * Highlights the tab at {@code index} and also records it as the last committed selection.
     */
    public void setCurrentTab(int index) {
        if (index < 0) {
            return;
        }
        if (index > mOppoTabSpecsList.size() - 1) {
            return;
        }
        mCurFocusTabIndex = index;
        mOldFocusTabIndex = mCurFocusTabIndex;
        invalidate();
    }

    /**
     * Highlights the tab at {@code index} without changing the last committed selection.
     */
    public void focusCurrentTab(int index) {
        if (index < 0) {
            return;
        }
        if (index > mOppoTabSpecsList.size() - 1) {
            return;
        }
        mCurFocusTabIndex = index;
        invalidate();
    }

    /**
     * Behaves like focusCurrentTab: the highlight moves and mOldFocusTabIndex stays unchanged.
     */
    public void requestFocusOnTab(int index) {
        if (index < 0) {
            return;
        }
        if (index > mOppoTabSpecsList.size() - 1) {
            return;
        }
        mCurFocusTabIndex = index;
        invalidate();
    }

    /**
     * Converts a host tab spec by strategy type and requests layout for each accepted tab.
     * Label-only specs get no icons; label-and-icon specs use one icon for both states; view-based
     * specs get the placeholder label "not_support". Any other strategy type adds nothing.
     */
    public void addOppoTabSpec(OppoTabHost.OppoTabSpec oppoTabSpec) {
        if (null == oppoTabSpec) {
            Log.e(TAG, "addOppoOppoTabSpec: null == tabSpec, return;");
            return;
        }
        OppoTabHost.IndicatorStrategy indicatorStrategy = oppoTabSpec.getIndicatorStrategy();
        if (null == indicatorStrategy) {
            Log.e(TAG, "addOppoTabSpec: null == indicatorStrategy, return;");
            return;
        }

        String tag = oppoTabSpec.getTag();
        SimpleOppoTabSpec simpleOppoTabSpec = null;
        String tabLabel = "";
        if (indicatorStrategy instanceof OppoTabHost.LabelIndicatorStrategy) {
            simpleOppoTabSpec = new SimpleOppoTabSpec(tag);
            if (null != indicatorStrategy.getLabel()) {
                tabLabel = indicatorStrategy.getLabel().toString();
            }
            simpleOppoTabSpec.setTabLabel(tabLabel).setTabIcon(null, null);
            mOppoTabSpecsList.add(simpleOppoTabSpec);
            requestLayout();
        } else if (indicatorStrategy instanceof OppoTabHost.LabelAndIconIndicatorStrategy) {
            simpleOppoTabSpec = new SimpleOppoTabSpec(tag);
            if (null != indicatorStrategy.getLabel()) {
                tabLabel = indicatorStrategy.getLabel().toString();
            }
            simpleOppoTabSpec.setTabLabel(tabLabel).setTabIcon(indicatorStrategy.getIcon(), indicatorStrategy.getIcon());
            mOppoTabSpecsList.add(simpleOppoTabSpec);
            requestLayout();
        } else if (indicatorStrategy instanceof OppoTabHost.ViewIndicatorStrategy) {
            simpleOppoTabSpec = new SimpleOppoTabSpec(tag);
            simpleOppoTabSpec.setTabLabel("not_support").setTabIcon(null, null);
            mOppoTabSpecsList.add(simpleOppoTabSpec);
            requestLayout();
        }
    }

    /**
     * Only the list is emptied; the focus indices are kept, and drawFocusTabContent clamps the
     * highlight index if it is later out of range.
     */
    public void removeAllOppoTabSpec() {
        mOppoTabSpecsList.clear();
    }

    public void setOppoTabSelectionListener(OnOppoTabSelectionChanged listener) {
        mOppoTabSelectionListener = listener;
    }

    public SimpleOppoTabSpec newSimpleOppoTabSpec(String tag) {
        return new SimpleOppoTabSpec(tag);
    }

    /**
     * No layout is requested here, so the spec keeps its zero rectangle until the next
     * initTabsArea.
     */
    public boolean addSimpleOppoTabSpec(SimpleOppoTabSpec simpleOppoTabSpec) {
        if (null == simpleOppoTabSpec) {
            return false;
        }
        mOppoTabSpecsList.add(simpleOppoTabSpec);
        return true;
    }

    private void updateTabLabel(SimpleOppoTabSpec simpleOppoTabSpec, CharSequence tabLabel) {
        simpleOppoTabSpec.setTabLabel(tabLabel);
        invalidate();
    }

    /**
     * The index goes straight to ArrayList.get, so an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void updateTabLabel(int index, CharSequence tabLabel) {
        updateTabLabel(mOppoTabSpecsList.get(index), tabLabel);
    }

    /**
     * Only the first spec whose tag matches is updated.
     */
    public void updateTabLabel(String tag, CharSequence tabLabel) {
        for (SimpleOppoTabSpec simpleOppoTabSpec : mOppoTabSpecsList) {
            if (simpleOppoTabSpec.getTag().equals(tag)) {
                updateTabLabel(simpleOppoTabSpec, tabLabel);
                break;
            }
        }
    }

    private void updateTabIcon(SimpleOppoTabSpec simpleOppoTabSpec, Drawable d) {
        // The same drawable serves as both the normal and the highlight icon.
        simpleOppoTabSpec.setTabIcon(d, d);
        invalidate();
    }

    public void updateTabIcon(int index, Drawable d) {
        updateTabIcon(mOppoTabSpecsList.get(index), d);
    }
    
    public void updateTabIcon(String tag, Drawable d) {
        for (SimpleOppoTabSpec simpleOppoTabSpec : mOppoTabSpecsList) {
            if (simpleOppoTabSpec.getTag().equals(tag)) {
                updateTabIcon(simpleOppoTabSpec, d);
                break;
            }
        }
    }

    public void setMaxTabCount(int tabTotalCount) {
        // Takes effect the next time initTabsArea runs.
        mTabMaxCount = tabTotalCount;
    }

    /**
     * Also re-applied on measure, configuration change and window focus, so a replacement stays in
     * place after those events.
     */
    public void setTabWidgetBg(Drawable d) {
        mTabWidgetBg = d;
        setBackgroundDrawable(mTabWidgetBg);
    }

    public void setTabBgLeft(Drawable tabBgLeft) {
        mTabBgLeft = tabBgLeft;
    }

    public void setTabHlBgLeft(Drawable tabHlBgLeft) {
        mTabHlBgLeft = tabHlBgLeft;
    }

    public void setTabBgMiddle(Drawable tabBgMiddle) {
        mTabBgMiddle = tabBgMiddle;
    }

    public void setTabHlBgMiddle(Drawable tabHlBgMiddle) {
        mTabHlBgMiddle = tabHlBgMiddle;
    }

    public void setTabBgRight(Drawable tabBgRight) {
        mTabBgRight = tabBgRight;
    }

    public void setTabHlBgRight(Drawable tabHlBgRight) {
        mTabHlBgRight = tabHlBgRight;
    }

    public interface OnOppoTabSelectionChanged {
        /**
         * The second argument receives mClickRequestFocus from both ACTION_UP and ACTION_CANCEL.
         */
        void onOppoTabSelectionChanged(int newTabIndex, boolean fromTouchUpAction);
    }

    /**
     * Per-tab data shared with the drawing and hit-testing code; the rectangle is one object owned
     * by the spec and overwritten in place.
     */
    public static class SimpleOppoTabSpec {
        private CharSequence mTabLabel = null;
        private Drawable mNormalTabIcon = null;
        private Drawable mHighlightTabIcon = null;
        private RectF mTabArea = null; // as viewRect
        private String mTag = null;

        public SimpleOppoTabSpec() {
            this(null);
        }

        public SimpleOppoTabSpec(String tag) {
            mTag = tag;
            // A zero rectangle means getClickedTabIndex never matches this tab before layout, and
            // its drawables get empty bounds.
            mTabArea = new RectF(0, 0, 0, 0);
        }

        public String getTag() {
            return mTag;
        }

        public SimpleOppoTabSpec setTabLabel(CharSequence tabLabel) {
            mTabLabel = tabLabel;
            return this;
        }

        public SimpleOppoTabSpec setTabIcon(Drawable normalTabIcon, Drawable highlightTabIcon) {
            mNormalTabIcon = normalTabIcon;
            mHighlightTabIcon = highlightTabIcon;
            return this;
        }

        /**
         * Copies the coordinates into the spec's own RectF rather than keeping the caller's
         * object, while getTabArea returns that live instance.
         */
        public SimpleOppoTabSpec setTabArea(RectF tabArea) {
            if (null == tabArea) {
                throw new IllegalArgumentException("param passed to setTabArea is illegal!");
            }
            mTabArea.set(tabArea);
            return this;
        }

        public CharSequence getTabLabel() {
            return mTabLabel;
        }

        public Drawable getNormalTabIcon() {
            return mNormalTabIcon;
        }

        public Drawable getHighlightTabIcon() {
            return mHighlightTabIcon;
        }

        public RectF getTabArea() {
            return mTabArea;
        }

    }
}
