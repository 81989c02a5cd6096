/*
 * Builds a bottom option-menu bar that shows up to four menu items as buttons in a row and puts
 * any overflow into a horizontally scrolling gallery hosted in the activity's decor view. Menu
 * items come from a menu resource or a list, and refreshViews splits the visible ones between the
 * major buttons and the gallery. Pressing the "more" button, the menu key, or expandMenu slides
 * the window content up by the gallery's height with an animation and shows a dimming mask over
 * it. Tapping the mask, pressing back, losing focus or visibility, or a configuration change
 * slides it back or snaps it back. A shared click timestamp throttles taps on both the buttons and
 * the gallery, and selections are reported through one OnOptionsItemSelectedListener.
 */
package com.oppo.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import oppo.R;

public class OppoOptionMenuBar extends FrameLayout {

    private static final String TAG = "OppoOptionMenuBar";
    private static final boolean LOG_DEBUG = false;
    private static final boolean LOG_INVALIDATE = false;
    /**
     * Layout weights for the major buttons. The non-default weights apply only when the overflow
     * gallery is active and the background set is not customized; they go to the one, two or three
     * real buttons, while the "more" button keeps the item's own weight.
     */
    private static final float LAYOUT_WEIGHT_DEFAULT = 1.0f;
    private static final float LAYOUT_WEIGHT_ONE_WITH_ONE = 4.375f;
    private static final float LAYOUT_WEIGHT_TWO_WITH_ONE = 2.1875f;
    private static final float LAYOUT_WEIGHT_THREE_WITH_ONE = 1.4307692f;
    private static final boolean DEFAULT_FILL_LAYOUT_SPACE = true;
    /**
     * Upper bound for the requested number of major buttons; setMenuItems replaces any value
     * outside 0..4 with this.
     */
    public static final int DEFAULT_MAJOR_OPERATION_COUNT = 4;
    /**
     * When there is overflow and four buttons were requested, only three real items are shown so
     * the fourth slot can hold the "more" button.
     */
    private static final int MAX_MAJOR_OPERTION_COUNT_IF_MORE_ENABLED = DEFAULT_MAJOR_OPERATION_COUNT - 1;
    private static final int NONECHILD = 0;
    private static final int ONECHILD = 1;
    private static final int TWOECHILD = 2;
    private static final int THREECHILD = 3;
    private static final int FOURCHILD = 4;
    /**
     * Item id given to the synthetic "more" menu item. Click handling compares against it to tell
     * the "more" button from real items, so a real item using this id would be treated as "more".
     */
    private static final int BUTTON_MORE_ID = 0x7fffffff;
    
    private Context mContext = null;

    /**
     * Set once setMajorMenuItemBackground is called. From then on refreshViews stops using the
     * overflow-specific background layout and setItemViewAttrs stops forcing the overflow weights.
     */
    private boolean isCustomized = false;
    /**
     * Gates key handling in dispatchKeyEvent; toggled by register and unRegister.
     */
    private boolean isCurrentTopVisible = true;
    private boolean isInflated = false;
    /**
     * Set when a gallery item asks to stay expanded while another activity starts, so losing
     * window focus does not collapse the gallery; cleared when focus returns or visibility
     * changes.
     */
    private boolean isStepIntoNewActivity = false;
    /**
     * Lets copyFrom stop refreshGallery from touching the gallery while it copies menu items; it
     * is set back to true when copyFrom finishes.
     */
    private boolean isRefreshGallery = true;
    private boolean isFlowMenu = false;
    /**
     * When true, onMeasure gives the first child the full height minus the major bar height, so
     * content sits above the bar instead of under it.
     */
    private boolean isFillLayoutSpace = DEFAULT_FILL_LAYOUT_SPACE;
    private boolean isMoreOperationsEnabled = false;
    private boolean isMoreOperationGroupScrolling = false;
    private boolean isMoreOperationsGroupExpanded = false;
    private boolean isViewPager = false; 

    private OppoMenuInflater mMenuInflater = null;
    private List<OppoMenuItem> mMenuItems = null;
    private List<OppoMenuItem> mGalleryItems = null;
    private List<OppoMenuItem> mVisibleMenuItems = null;

    /**
     * Number of real item buttons actually shown. refreshViews derives it from mMajorHopeCount and
     * the visible item count, and it is also the index where gallery items start.
     */
    private int mMajorOperationCount = DEFAULT_MAJOR_OPERATION_COUNT;
    /**
     * Requested button count, kept in 0..4 by setMenuItems. It is the only count preserved between
     * refreshes and the one copyFrom reads from another bar.
     */
    private int mMajorHopeCount = DEFAULT_MAJOR_OPERATION_COUNT;

    private OppoOptionMenuBarItem mItemPositive = null;
    private OppoOptionMenuBarItem mItemNegative = null;
    private OppoOptionMenuBarItem mItemNeutral = null;
    private OppoOptionMenuBarItem mItemMore = null;

    private LinearLayout mMajorOperationsLayout = null;
    private LinearLayout mMajorOperationsGroup = null;
    private Gallery mMoreOpertationsGroup = null;
    private View mDecorView = null;
    private ImageView mDecorMask = null;
    /**
     * Last value given to setMajorOperationVisibility, returned by getMajorOperationVisibility.
     */
    private int mVisiblity = View.VISIBLE;
    private OppoOptionMenuBarGalleryAdapter mGalleryAdapter = null;

    private OnOptionsItemSelectedListener mOptionsItemSelectedListener = null;
    private ArrayList<OnMenuVisibilityListener> mMenuVisibilityListeners = new ArrayList<OnMenuVisibilityListener>();

    private Drawable mItemMoreIcon = null;
    private Drawable mMajorOperationDivider = null;
    private Drawable mItemDefaultBgDrawable = null;
    private Drawable mItemLeftBgDrawable = null;
    private Drawable mItemMiddleBgDrawable = null;
    private Drawable mItemRightBgDrawable = null;
    private Drawable mMajorOperationBg = null;
    /**
     * Time of the last accepted or ignored click, shared by the button and gallery listeners so
     * the throttle covers both kinds of tap.
     */
    private long mPreviousClickUpTime = 0;
    private long mClickDuration = 0;

    /**
     * Item views filled by the current refresh, in the order positive, negative, neutral, more.
     * Its size picks the background pattern, and it is cleared at the start of each refreshViews.
     */
    private ArrayList<OppoOptionMenuBarItem> mMajorOpertionList = null;

    /**
     * Pixel height of the major button row. The row's layout params and onMeasure both use it.
     */
    private int mMajorOperationHeight = 0;
    private ColorStateList mMajorOpreationTextColor = null;

    public OppoOptionMenuBar(Context context) {
        this(context, null);
        // Calls onFinishInflate directly, because a bar built in code gets no inflation callback;
        // the isInflated guard keeps a later call from building the row twice.
        onFinishInflate();
    }

    public OppoOptionMenuBar(Context context, AttributeSet attrs) {
        this(context, attrs, 201393202);
    }

    public OppoOptionMenuBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();
        int defHeight = res.getDimensionPixelSize(201655325);
        int height = defHeight;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OppoOptionMenuBar, defStyle, 0);
        // Reads the styled attributes. Any drawable or the color list left undefined stays null,
        // which later means no item background or no title color change.
        if (null != a) {
            isFillLayoutSpace = a.getBoolean(R.styleable.OppoOptionMenuBar_oppoMenuBarFillLayoutSpace, DEFAULT_FILL_LAYOUT_SPACE);

            mItemDefaultBgDrawable = a.getDrawable(R.styleable.OppoOptionMenuBar_oppoMenuBarItemBackground);
            mItemLeftBgDrawable = a.getDrawable(R.styleable.OppoOptionMenuBar_oppoMenuBarItemLeftBackground);
            mItemMiddleBgDrawable = a.getDrawable(R.styleable.OppoOptionMenuBar_oppoMenuBarItemMiddleBackground);
            mItemRightBgDrawable = a.getDrawable(R.styleable.OppoOptionMenuBar_oppoMenuBarItemRightBackground);

            height = a.getDimensionPixelSize(R.styleable.OppoOptionMenuBar_oppoMenuBarHeight, defHeight);

            mItemMoreIcon = a.getDrawable(R.styleable.OppoOptionMenuBar_oppoMenuBarMoreIcon);
            mMajorOpreationTextColor = a.getColorStateList(R.styleable.OppoOptionMenuBar_oppoMenuBarTextColor);
            mMajorOperationBg = a.getDrawable(R.styleable.OppoOptionMenuBar_oppoMenuBarBackground);

            a.recycle();
        }
        // A styled height of zero or less falls back to the default dimension, so the bar never
        // gets a non-positive height.
        if (height <= 0) {
            height = defHeight;
        }
        mMajorOperationHeight = height;

        // Uses the theme's window background as this frame's own background. It calls super
        // directly because the overridden setBackgroundDrawable only styles the major operations
        // group, which does not exist yet.
        a = context.obtainStyledAttributes(attrs, android.R.styleable.Theme);
        if (null != a) {
            Drawable windowBg = a.getDrawable(android.R.styleable.Theme_windowBackground);
            if (null != windowBg) {
                super.setBackgroundDrawable(windowBg);
            }
            a.recycle();
        }

        init(context);
        setMotionEventSplittingEnabled(false);
        // For these two application package names, isViewPager makes refreshViews skip filling the
        // gallery; the gallery is filled later, in startScrollUp, each time it expands.
        String fileManagerPackage = "com.oppo.filemanager";
        String alarmClockPackage = "com.oppo.alarmclock";
        if (fileManagerPackage.equals(context.getApplicationInfo().packageName) 
                || alarmClockPackage.equals(context.getApplicationInfo().packageName)) {
            isViewPager = true;
        }
    }

    private void init(Context context) {
        mContext = context;
        mMajorOpertionList = new ArrayList<OppoOptionMenuBarItem>();
        mMenuInflater = new OppoMenuInflater(mContext);
        mMenuItems = new ArrayList<OppoMenuItem>();
        mGalleryItems = new ArrayList<OppoMenuItem>();
        mVisibleMenuItems = new ArrayList<OppoMenuItem>();
        // Runs before onFinishInflate. The animation duration read here overwrites the field's 250
        // ms initializer, because field initializers run before the constructor body.
        inflateMoreOperationView();
        setFocusableInTouchMode(true);
        mScrollAnimationDuration = mContext.getResources()
                .getInteger(202179603);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The guard matters because the one-argument constructor calls this method itself, and the
        // framework can also call it after XML inflation.
        if (!isInflated) {
            isInflated = true;
            inflateMajorOperationView();
            mItemPositive = (OppoOptionMenuBarItem) findViewById(R.id.item_positive);
            mItemPositive.setOnClickListener(mMajorOperationClickListener);
            mItemNegative = (OppoOptionMenuBarItem) findViewById(R.id.item_negative);
            mItemNegative.setOnClickListener(mMajorOperationClickListener);
            mItemNeutral = (OppoOptionMenuBarItem) findViewById(R.id.item_neutral);
            mItemNeutral.setOnClickListener(mMajorOperationClickListener);
            mItemMore = (OppoOptionMenuBarItem) findViewById(R.id.item_more);
            mItemMore.setOnClickListener(mMajorOperationClickListener);
            mMajorOperationsGroup = (LinearLayout) findViewById(R.id.major_operations_group);
            // Until this point mMajorOperationsGroup was null and the override ignored
            // backgrounds, so the styled bar background and text color are applied only now.
            setBackgroundDrawable(mMajorOperationBg);
            setMajorOperationTextColor(mMajorOpreationTextColor);
            View decor = getDecorView();
            // The gallery lives in the activity's decor view, not in this bar. It can only be
            // found when the context is an activity whose theme puts that view in the decor;
            // otherwise it stays null and only an error is logged.
            mMoreOpertationsGroup = null == decor ? null : (OppoOptionMenuBarGallery) decor.findViewById(
                    R.id.more_operations_group);
            if (null == mMoreOpertationsGroup) {
                Log.e(TAG, "Can't find the More Operation View in DecorViw when init;"
                        + "if you want to use OppoOptionMenuBar,please define oppo theme styles in AndroidManifest.xml",
                        new RuntimeException());
            }
            mGalleryAdapter = new OppoOptionMenuBarGalleryAdapter(mContext);
            mGalleryAdapter.setOnGalleryItemClickListener(mGalleryItemClickListener);
        }
    }

    /**
     * Handles taps on the four major buttons. The "more" id toggles the gallery when overflow
     * exists and no slide is running; any other id is looked up in mMenuItems and passed to the
     * listener, which can receive null if no item has that id.
     */
    private OnClickListener mMajorOperationClickListener = new OnClickListener() {
        public void onClick(View v) {
            OppoOptionMenuBarItem item = (OppoOptionMenuBarItem) v;
            int id = item.getItemId();
            // Click throttle: the timestamp is updated even for ignored clicks, so steady fast
            // tapping keeps being ignored. With mClickDuration 500 and taps at 1000, 1300 and 1900
            // ms, the tap at 1300 is dropped (300 < 500) and the one at 1900 passes (600 since
            // 1300).
            long duration = SystemClock.uptimeMillis() - mPreviousClickUpTime;
            mPreviousClickUpTime = SystemClock.uptimeMillis();
            if (duration < mClickDuration) {
                return;
            }
            if (id == BUTTON_MORE_ID) {
                if (isMoreOperationsEnabled && !isMoreOperationGroupScrolling) {
                    if (isMoreOperationsGroupExpanded) {
                        startScrollDown();
                    } else {
                        // Clears the pressed state before expanding, so the "more" button does not
                        // stay drawn as pressed while the content slides.
                        v.setPressed(false);
                        startScrollUp();
                    }
                }
            } else {
                OppoMenuItem menuItem = findMenuItem(id);
                if (null != mOptionsItemSelectedListener) {
                    mOptionsItemSelectedListener.onOptionsItemSelected(menuItem);
                }
            }
        }
    };

    /**
     * Handles taps on gallery items. It collapses the gallery in the way the item's scroll-down
     * type asks for, then reports the item. When no listener is set the tap is not throttled and
     * does not collapse the gallery.
     */
    private OppoOptionMenuBarGalleryAdapter.OnGalleryItemClickListener mGalleryItemClickListener = new OppoOptionMenuBarGalleryAdapter.OnGalleryItemClickListener() {
        @Override
        public void onGalleryItemClick(OppoMenuItem item, int position) {
            if (null != mOptionsItemSelectedListener) {
                long duration = SystemClock.uptimeMillis() - mPreviousClickUpTime;
                mPreviousClickUpTime = SystemClock.uptimeMillis();
                if (duration < mClickDuration) {
                    return;
                }
                if (isMoreOperationsEnabled && !isMoreOperationGroupScrolling) {
                    if (isMoreOperationsGroupExpanded) {
                        // Only the INSTANT type differs in how the gallery collapses: it jumps
                        // back at once through resetPositionToDefault. The normal, delayed and
                        // unknown types all animate down.
                        int type = item.getScrollDownType();
                        Log.v(TAG, "scroll type=" + type);
                        switch (type) {
                        case OppoMenuItem.SCROLL_DOWN_AFTER_CLICK_NORMAL:
                            startScrollDown();
                            break;
                        case OppoMenuItem.SCROLL_DOWN_AFTER_CLICK_DELAYED:
                            startScrollDown();
                            break;
                        case OppoMenuItem.SCROLL_DOWN_AFTER_CLICK_INSTANT:
                            resetPositionToDefault();
                            break;
                        case OppoMenuItem.SCROLL_DOWN_AFTER_CLICK_NEVER:
                            // Keep the menu expanded while a new activity starts
                            isStepIntoNewActivity = true;
                            break;
                        default:
                            startScrollDown();
                            break;
                        }
                    }
                }
                mOptionsItemSelectedListener.onOptionsItemSelected(item);
            }
        }
    };

    /**
     * Finds the dimming mask in the decor view and makes tapping it collapse an expanded gallery.
     * Floating menus skip this, and the mask stays null, which makes startScrollUp return before
     * expanding.
     */
    private void setupDecorMask() {
        if (isFlowMenu) {
            return;
        }
        mDecorView = getDecorView();
        if (null != mDecorView) {
            mDecorMask = (ImageView) mDecorView.findViewById(R.id.decor_mask);
            if (null != mDecorMask) {
                // The listener always returns true, so the mask consumes every touch and the
                // content under it gets no events while it is shown; only ACTION_UP can collapse
                // the gallery.
                mDecorMask.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (isMoreOperationsEnabled && !isMoreOperationGroupScrolling) {
                                if (isMoreOperationsGroupExpanded) {
                                    startScrollDown();
                                }
                            }
                        }
                        return true;
                    }
                });
            }
            Log.v(TAG, getId() + "decor view is available");
            if (mDecorMask == null) {
                Log.v(TAG, getId() + "decor mask is null");
            }

        }
    }

    /**
     * Adds the row that holds the major buttons, pinned to the bottom with the configured height.
     * It must run before the buttons are looked up by id in onFinishInflate.
     */
    private void inflateMajorOperationView() {
        mMajorOperationsLayout = new OppoOptionMenuBarMajorOperationLayout(mContext, this);
        LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mMajorOperationHeight);
        lp.gravity = Gravity.BOTTOM;
        addView(mMajorOperationsLayout, lp);
    }

    private void inflateMoreOperationView() {
    }

    public void setMenuItems(int menuRes) {
        setMenuItems(menuRes, DEFAULT_MAJOR_OPERATION_COUNT);
    }

    public void setMenuItems(int menuRes, int majorOperationCount) {
        mMenuInflater.inflate(menuRes);
        setMenuItems(mMenuInflater.getMenuItems(), majorOperationCount);
    }

    public void setMenuItems(List<OppoMenuItem> items) {
        setMenuItems(items, DEFAULT_MAJOR_OPERATION_COUNT);
    }

    /**
     * Stores the items and the requested button count and rebuilds the buttons at once. A null
     * list keeps the previous items but still changes the requested count, which takes effect at
     * the next refresh.
     */
    public void setMenuItems(List<OppoMenuItem> items, int majorOperationCount) {
        // Out-of-range counts are not clamped to the nearest bound: for example, 7 or -1 both
        // become 4.
        if (majorOperationCount >= 0 && majorOperationCount <= DEFAULT_MAJOR_OPERATION_COUNT) {
            mMajorHopeCount = majorOperationCount;
        } else {
            mMajorHopeCount = DEFAULT_MAJOR_OPERATION_COUNT;
        }

        if (null != items) {
            mMenuItems = items;
            refreshViews();
        }
    }

    public void setMenuItems(int menuRes, boolean invalidate) {
        setMenuItems(menuRes, DEFAULT_MAJOR_OPERATION_COUNT, invalidate);
    }

    public void setMenuItems(int menuRes, int majorOperationCount, boolean invalidate) {
        mMenuInflater.inflate(menuRes);
        setMenuItems(mMenuInflater.getMenuItems(), majorOperationCount, invalidate);
    }

    public void setMenuItems(List<OppoMenuItem> items, boolean invalidate) {
        setMenuItems(items, DEFAULT_MAJOR_OPERATION_COUNT, invalidate);
    }

    /**
     * Same as the four-argument form, except that with invalidate false nothing is rebuilt until
     * refreshViews runs through invalidateOptionMenuBar, setEnabled or another setter.
     */
    public void setMenuItems(List<OppoMenuItem> items, int majorOperationCount, boolean invalidate) {
        if (majorOperationCount >= 0 && majorOperationCount <= DEFAULT_MAJOR_OPERATION_COUNT) {
            mMajorHopeCount = majorOperationCount;
        } else {
            mMajorHopeCount = DEFAULT_MAJOR_OPERATION_COUNT;
        }
        if (null != items) {
            mMenuItems = items;
            if (invalidate) {
                refreshViews();
            }
        }
    }

    /**
     * Rebuilds the major buttons from mMenuItems. Visible items go into the buttons in order; when
     * they outnumber the requested count, a "more" button takes a slot and the rest go to the
     * gallery. Each filled view is recorded in mMajorOpertionList, and that list's size chooses
     * the left, middle, right or default backgrounds.
     */
    private void refreshViews() {
        mMajorOperationCount = mMajorHopeCount;
        // A requested count of zero hides the whole major row. Every visible item then goes to the
        // gallery, because mMajorOperationCount stays 0 when overflow exists.
        if (0 == mMajorHopeCount) {
            mMajorOperationsLayout.setVisibility(GONE);
        }
        if (null != mVisibleMenuItems) {
            mVisibleMenuItems.clear();
        }
        for (OppoMenuItem e : mMenuItems) {
            if (e.isVisible()) {
                mVisibleMenuItems.add(e);
            }
        }

        int menuItemsSize = mMenuItems.size();
        int visibleMenuItemsSize = mVisibleMenuItems.size();

        // Example: requesting 4 with 6 visible items enables overflow; the count drops to 3,
        // buttons show items 0 to 2 and the gallery gets items 3 to 5. Requesting 4 with 3 visible
        // items disables overflow and shows all three.
        if (visibleMenuItemsSize > mMajorHopeCount) {
            isMoreOperationsEnabled = true;
        } else {
            mMajorOperationCount = visibleMenuItemsSize;
            isMoreOperationsEnabled = false;
        }

        // The last slot is taken by the "more" button
        if (isMoreOperationsEnabled) {
            // Only a count of four is reduced. A requested count of 2 with 5 visible items keeps
            // two real buttons and adds "more" as a third, leaving items 2 to 4 for the gallery.
            if (mMajorOperationCount == FOURCHILD) {
                mMajorOperationCount = MAX_MAJOR_OPERTION_COUNT_IF_MORE_ENABLED;
            }
        }

        mMajorOpertionList.clear();
        // Each case fills the first N buttons in order and hides the rest; this code never hides
        // the buttons it fills. The FOURCHILD case is reached only when exactly four items are
        // visible and overflow is off.
        switch (mMajorOperationCount) {
        case NONECHILD:
            mItemPositive.setVisibility(View.GONE);
            mItemNegative.setVisibility(View.GONE);
            mItemNeutral.setVisibility(View.GONE);
            mItemMore.setVisibility(View.GONE);
            break;
        case ONECHILD:
            OppoMenuItem positiveMenuItem = mVisibleMenuItems.get(0);
            setItemViewAttrs(mItemPositive, positiveMenuItem);

            mItemNegative.setVisibility(View.GONE);
            mItemNeutral.setVisibility(View.GONE);
            mItemMore.setVisibility(View.GONE);
            break;
        case TWOECHILD:
            positiveMenuItem = mVisibleMenuItems.get(0);
            setItemViewAttrs(mItemPositive, positiveMenuItem);

            OppoMenuItem negativeMenuItem = mVisibleMenuItems.get(1);
            setItemViewAttrs(mItemNegative, negativeMenuItem);

            mItemNeutral.setVisibility(View.GONE);
            mItemMore.setVisibility(View.GONE);
            break;
        case THREECHILD:
            positiveMenuItem = mVisibleMenuItems.get(0);
            setItemViewAttrs(mItemPositive, positiveMenuItem);

            negativeMenuItem = mVisibleMenuItems.get(1);
            setItemViewAttrs(mItemNegative, negativeMenuItem);

            OppoMenuItem neutralMenuItem = mVisibleMenuItems.get(2);
            setItemViewAttrs(mItemNeutral, neutralMenuItem);

            mItemMore.setVisibility(View.GONE);
            break;
        // With no overflow the fourth real item goes into the "more" view, which then acts as an
        // ordinary item because its id is not BUTTON_MORE_ID.
        case FOURCHILD:
            positiveMenuItem = mVisibleMenuItems.get(0);
            setItemViewAttrs(mItemPositive, positiveMenuItem);
            negativeMenuItem = mVisibleMenuItems.get(1);
            setItemViewAttrs(mItemNegative, negativeMenuItem);
            neutralMenuItem = mVisibleMenuItems.get(2);
            setItemViewAttrs(mItemNeutral, neutralMenuItem);
            OppoMenuItem moreMenuItem = mVisibleMenuItems.get(3);
            setItemViewAttrs(mItemMore, moreMenuItem);
            break;
        default:
            // Doing Nothing
            break;
        }

        // The "more" button is backed by a new synthetic menu item built on every refresh. It
        // carries BUTTON_MORE_ID, the configured more icon and the bar's enabled state.
        if (isMoreOperationsEnabled) {
            OppoMenuItem moreMenuItem = new OppoMenuItemImpl(mContext);
            moreMenuItem.setItemId(BUTTON_MORE_ID);
            moreMenuItem.setIcon(mItemMoreIcon);
            moreMenuItem.setVisible(true);
            moreMenuItem.setEnabled(isEnabled());

            setItemViewAttrs(mItemMore, moreMenuItem);

            mGalleryItems.clear();
            // Gallery items are the visible items after the last real button, kept in order.
            for (int i = mMajorOperationCount; i < visibleMenuItemsSize; i++) {
                mGalleryItems.add(mVisibleMenuItems.get(i));
            }

            // When isViewPager is set the gallery is filled in startScrollUp instead. Either way a
            // GONE gallery is made INVISIBLE so it keeps its measured height, which scrollView
            // uses as the slide distance.
            if (!isViewPager) {
                refreshGallery();
            }
            if (null != mMoreOpertationsGroup) {
                if (mMoreOpertationsGroup.getVisibility() == View.GONE) {
                    mMoreOpertationsGroup.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The count includes the "more" view when overflow is on. For example, two real buttons
        // plus "more" give 3 and take the THREECHILD background pattern.
        int count = mMajorOpertionList.size();

        // With overflow and default backgrounds, "more" always takes the default background and
        // the real buttons take left, middle and right pieces. A single real button with "more"
        // uses the default background for both.
        if (!isCustomized && isMoreOperationsEnabled) {
            if (count == ONECHILD) {
                for (OppoOptionMenuBarItem e : mMajorOpertionList) {
                    setViewBackground(e, mItemDefaultBgDrawable);
                }
            } else if (count == TWOECHILD) {
                setViewBackground(mItemPositive, mItemDefaultBgDrawable);
                setViewBackground(mItemMore, mItemDefaultBgDrawable);
            } else if (count == THREECHILD) {
                setViewBackground(mItemPositive, mItemLeftBgDrawable);
                setViewBackground(mItemNegative, mItemRightBgDrawable);
                setViewBackground(mItemMore, mItemDefaultBgDrawable);
            } else if (count == FOURCHILD) {
                setViewBackground(mItemPositive, mItemLeftBgDrawable);
                setViewBackground(mItemNegative, mItemMiddleBgDrawable);
                setViewBackground(mItemNeutral, mItemRightBgDrawable);
                setViewBackground(mItemMore, mItemDefaultBgDrawable);
            }
        } else {
            // In every other case the views are drawn as one segmented strip: the first is left,
            // the last is right and any others are middle. A single view uses the default
            // background.
            if (count == ONECHILD) {
                for (OppoOptionMenuBarItem e : mMajorOpertionList) {
                    setViewBackground(e, mItemDefaultBgDrawable);
                }
            } else if (count > ONECHILD) {
                for (int i = 0; i < count; i++) {
                    OppoOptionMenuBarItem e = mMajorOpertionList.get(i);
                    if (i == 0) {
                        setViewBackground(e, mItemLeftBgDrawable);
                    } else if (i == count - 1) {
                        setViewBackground(e, mItemRightBgDrawable);
                    } else {
                        setViewBackground(e, mItemMiddleBgDrawable);
                    }
                }
            }
        }
    }
    
    /**
     * Points the gallery at the adapter and loads the current gallery items. It does nothing while
     * copyFrom has turned gallery refreshing off, and a missing gallery only causes an error log.
     */
    private void refreshGallery() {
        if (!isRefreshGallery) {
            return;
        }
        try {
            // A GONE gallery would measure zero height, which would give scrollView nothing to
            // animate; INVISIBLE keeps its size while still hiding it.
            if (mMoreOpertationsGroup.getVisibility() == View.GONE) {
                mMoreOpertationsGroup.setVisibility(View.INVISIBLE);
            }
            if (null != mGalleryItems) {
                mMoreOpertationsGroup.setAdapter(mGalleryAdapter);
                mGalleryAdapter.setGalleryItems(mGalleryItems);
                mGalleryAdapter.notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "mMoreOpertationsGroup is null! If you want to use OppoOptionMenuBar,"
                    + "please define oppo theme styles in AndroidManifest.xml",
                    new NullPointerException());
        }
    }

    /**
     * A null item is ignored, and a null drawable clears the background.
     */
    private void setViewBackground(OppoOptionMenuBarItem item, Drawable bg) {
        if (null != item) {
            if (LOG_DEBUG) {
                Log.v(TAG, "bg=" + bg);
            }
            if (null != bg) {
                // Each view gets its own drawable from the shared constant state. One shared
                // instance would share bounds and state, so pressing one button would change how
                // the others draw.
                item.setBackgroundDrawable(bg.getConstantState().newDrawable());
            } else {
                item.setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Copies id, icon, title, enabled and visible state from a menu item onto a button view, sets
     * its layout weight, and appends the view to mMajorOpertionList. That append is what
     * refreshViews counts to choose backgrounds.
     */
    private void setItemViewAttrs(OppoOptionMenuBarItem itemView, OppoMenuItem item) {

        itemView.setItemId(item.getItemId());

        itemView.setItemIcon(item.getIcon());

        // An item with an icon shows its title only when it asks for text as action; an item
        // without an icon always shows its title.
        if (null != item.getIcon()) {
            if (!item.showsTextAsAction()) {
                itemView.setItemTitle(null);
            } else {
                itemView.setItemTitle(item.getTitle());
            }
        } else {
            itemView.setItemTitle(item.getTitle());
        }

        itemView.setEnabled(item.isEnabled());

        itemView.setItemVisible(item.isVisible());

        float layoutWeight = item.getWeight();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        // Example: with overflow on, the default background set and two real buttons, each real
        // button gets weight 2.1875 and "more" keeps its item weight. Without overflow, or once
        // customized, every button keeps its item weight.
        if (isMoreOperationsEnabled) {
            if (!isCustomized && item.getItemId() != BUTTON_MORE_ID) {
                switch (mMajorOperationCount) {
                case ONECHILD:
                    lp.weight = LAYOUT_WEIGHT_ONE_WITH_ONE;
                    break;
                case TWOECHILD:
                    lp.weight = LAYOUT_WEIGHT_TWO_WITH_ONE;
                    break;
                case THREECHILD:
                    lp.weight = LAYOUT_WEIGHT_THREE_WITH_ONE;
                    break;
                default:
                    lp.weight = LAYOUT_WEIGHT_DEFAULT;
                    break;
                }
            } else {
                lp.weight = layoutWeight;
            }
        } else {
            lp.weight = layoutWeight;
        }
        itemView.setLayoutParams(lp);

        mMajorOpertionList.add(itemView);
    }

    public List<OppoMenuItem> getMenuItems() {
        return mMenuItems;
    }

    /**
     * Linear scan over all items. With duplicate ids the last match wins, and a missing id or an
     * empty list returns null.
     */
    public OppoMenuItem findMenuItem(int id) {
        OppoMenuItem item = null;
        if (null != mMenuItems && mMenuItems.size() > 0) {
            for (OppoMenuItem e : mMenuItems) {
                if (id == e.getItemId()) {
                    item = e;
                }
            }
        }

        return item;
    }

    public void setMenuItemTitle(int id, CharSequence title) {
        OppoMenuItem item;
        item = findMenuItem(id);
        if (null != item) {
            item.setTitle(title);
        }
    }

    /**
     * Titles are applied to items by position, ignoring visibility. The list must not be longer
     * than mMenuItems, or get(i) runs past its end. Nothing is redrawn until a refresh.
     */
    public void setAllMenuItemsTitle(List<CharSequence> titles) {
        if (null != titles) {
            int size = titles.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    mMenuItems.get(i).setTitle(titles.get(i));
                }
            }
        }
    }

    public void setMenuItemIcon(int id, Drawable icon) {
        OppoMenuItem item = findMenuItem(id);
        if (null != item) {
            item.setIcon(icon);
        }
    }

    public void setAllMenuItemsIcon(List<Drawable> icons) {
        if (null != icons) {
            int size = icons.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    mMenuItems.get(i).setIcon(icons.get(i));
                }
            }
        }
    }

    public void setMenuItemEnabled(int id, boolean enabled) {
        OppoMenuItem item = findMenuItem(id);
        if (null != item) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Like the other item setters here, this changes only the menu item objects; buttons show the
     * change after the next refreshViews.
     */
    public void setAllMenuItemsEnabled(boolean enabled) {
        for (OppoMenuItem e : mMenuItems) {
            if (null != e) {
                e.setEnabled(enabled);
            }
        }

    }

    public void setMenuItemVisible(int id, boolean visible) {
        OppoMenuItem item = findMenuItem(id);
        if (null != item) {
            item.setVisible(visible);
        }
    }

    /**
     * Applies to every item, so setting false and then refreshing leaves no buttons and no
     * overflow.
     */
    public void setMenuItemsVisible(boolean visible) {
        for (OppoMenuItem e : mMenuItems) {
            if (null != e) {
                e.setVisible(visible);
            }
        }
    }

    /**
     * Schedules a refresh instead of running one, so several calls within a few milliseconds
     * result in one rebuild.
     */
    public void invalidateOptionMenuBar() {
        invalidateOptionMenuBar(REFRESH_VIEWS_DELAY_MILLIS);
    }

    /**
     * Any pending refresh is removed before posting a new one, so the rebuild runs once,
     * delayMillis after the last call.
     */
    private void invalidateOptionMenuBar(long delayMillis) {
        if (LOG_INVALIDATE) {
            Log.d(TAG, "invalidateOptionMenuBar");
        }

        if (null != mHandler) {
            if (mHandler.hasMessages(MSG_REFRESH_VIEWS)) {
                mHandler.removeMessages(MSG_REFRESH_VIEWS);
            }
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_VIEWS, delayMillis);
        }
    }

    /**
     * Styles the major operations group instead of this frame; calls made before onFinishInflate
     * are ignored. A drawable with its own padding would replace the group's padding, so the old
     * padding is read first and put back afterwards.
     */
    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        if (null != mMajorOperationsGroup) {
            Rect padding = new Rect();
            boolean hasPadding = false;
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            if (null != drawable && drawable.getPadding(padding)) {
                hasPadding = true;
                left = mMajorOperationsGroup.getPaddingLeft();
                top = mMajorOperationsGroup.getPaddingTop();
                right = mMajorOperationsGroup.getPaddingRight();
                bottom = mMajorOperationsGroup.getPaddingBottom();
            }
            mMajorOperationsGroup.setBackgroundDrawable(drawable);
            if (hasPadding) {
                mMajorOperationsGroup.setPadding(left, top, right, bottom);
            }
        }
    }

    public void setMajorMenuItemBackground(Drawable drawable) {
        setMajorMenuItemBackground(drawable, drawable, drawable, drawable);
    }

    /**
     * Installs custom item backgrounds and rebuilds. Passing four nulls also clears the group's
     * left and right padding and keeps its top and bottom padding. Either way isCustomized stays
     * set, which turns off the overflow-specific weights.
     */
    public void setMajorMenuItemBackground(Drawable bgDefault, Drawable bgLeft, Drawable bgMiddle,
            Drawable bgRight) {
        isCustomized = true;
        if (null == bgDefault && null == bgLeft && null == bgMiddle && null == bgRight) {
            mMajorOperationsGroup.setPadding(0, mMajorOperationsGroup.getPaddingTop(), 0,
                    mMajorOperationsGroup.getPaddingBottom());
        }

        mItemDefaultBgDrawable = bgDefault;
        mItemLeftBgDrawable = bgLeft;
        mItemMiddleBgDrawable = bgMiddle;
        mItemRightBgDrawable = bgRight;
        refreshViews();
    }

    /**
     * Rebuilds the current items with a new requested count; out-of-range values become 4 as in
     * setMenuItems.
     */
    public void setMajorOperationCount(int count) {
        setMenuItems(mMenuItems, count);
    }

    /**
     * Non-positive heights are ignored. The new height updates the row's layout params and the
     * value onMeasure subtracts for the first child.
     */
    public void setMajorOperationMenuBarHeight(int height) {
        if (height > 0) {
            mMajorOperationHeight = height;
            LayoutParams lp = (LayoutParams) mMajorOperationsLayout.getLayoutParams();
            lp.height = mMajorOperationHeight;
            requestLayout();
        }
    }

    /**
     * Returns the laid-out height of the row, which is 0 before the first layout; the configured
     * value is used only when the row does not exist.
     */
    public int getMajorOptionMenuBarHeight() {
        if (null != mMajorOperationsLayout) {
            return mMajorOperationsLayout.getHeight();
        }
        return mMajorOperationHeight;
    }

    /**
     * The gallery's current height is the distance the content slides when it expands; without a
     * gallery it is 0, so the slide moves nothing.
     */
    public int getMoreOptionMenuBarHeight() {
        if (null != mMoreOpertationsGroup) {
            return mMoreOpertationsGroup.getHeight();
        }
        return 0;
    }

    public void setMajorOperationTextColor(int color) {
        setMajorOperationTextColor(ColorStateList.valueOf(color));
    }

    /**
     * A null list keeps the current colors. Unlike most setters, this is applied to all four
     * button views at once rather than at the next refresh.
     */
    public void setMajorOperationTextColor(ColorStateList colors) {
        if (null != colors) {
            mMajorOpreationTextColor = colors;
            mItemPositive.setItemTitleColor(colors);
            mItemNegative.setItemTitleColor(colors);
            mItemNeutral.setItemTitleColor(colors);
            mItemMore.setItemTitleColor(colors);
        }
    }

    public ColorStateList getMajorOperationTextColor() {
        return mMajorOpreationTextColor;
    }

    public int getMajorHopeCount() {
        return mMajorHopeCount;
    }

    public boolean getMoreOperationsGroupExpanded() {
        return isMoreOperationsGroupExpanded;
    }

    public Drawable getItemDefaultBgDrawable() {
        return mItemDefaultBgDrawable;
    }

    public Drawable getItemLeftBgDrawable() {
        return mItemLeftBgDrawable;
    }

    public Drawable getItemMiddleBgDrawable() {
        return mItemMiddleBgDrawable;
    }

    public Drawable getItemRightBgDrawable() {
        return mItemRightBgDrawable;
    }

    public Drawable getMajorMenuItemDivider() {
        return mMajorOperationDivider;
    }

    public boolean isCustomized() {
        return isCustomized;
    }

    /**
     * Copies only the enabled flag of the given bar onto this view, without touching items or
     * scheduling a refresh.
     */
    public void setEnabled(OppoOptionMenuBar menuBar) {
        super.setEnabled(menuBar.isEnabled());
    }

    /**
     * Makes this bar match another: enabled state, items and requested count, height, divider,
     * group background, custom item backgrounds, group padding and text color. The gallery is not
     * refreshed during the copy when refreshMore is false.
     */
    public void copyFrom(OppoOptionMenuBar menuBar, boolean refreshMore) {
        isRefreshGallery = refreshMore;
        setEnabled(menuBar);

        setMenuItems(menuBar.getMenuItems(), menuBar.getMajorHopeCount());
        setMajorOperationMenuBarHeight(menuBar.getMajorOptionMenuBarHeight());
        setMajorMenuItemDivider(menuBar.getMajorMenuItemDivider());
        setBackgroundDrawable(menuBar.getBackground());
        if (menuBar.isCustomized()) {
            setMajorMenuItemBackground(menuBar.getItemDefaultBgDrawable(),
                    menuBar.getItemLeftBgDrawable(),
                    menuBar.getItemMiddleBgDrawable(), menuBar.getItemRightBgDrawable());
        }
        // Padding is copied last because the background and custom-background steps above can
        // change it, and it reads the other bar's group directly, which exists once that bar is
        // inflated.
        mMajorOperationsGroup.setPadding(
                menuBar.mMajorOperationsGroup.getPaddingLeft(),
                menuBar.mMajorOperationsGroup.getPaddingTop(),
                menuBar.mMajorOperationsGroup.getPaddingRight(),
                menuBar.mMajorOperationsGroup.getPaddingBottom());
        ColorStateList colors = menuBar.getMajorOperationTextColor();
        if (null != colors) {
            setMajorOperationTextColor(colors);
        }
        // Turns gallery refreshing back on for later refreshes, whatever refreshMore was.
        isRefreshGallery = true;
    }

    /**
     * Matches the setBackgroundDrawable override: once the group exists it reports the group's
     * background, not this frame's.
     */
    @Override
    public Drawable getBackground() {
        if (null != mMajorOperationsGroup) {
            return mMajorOperationsGroup.getBackground();
        }
        return super.getBackground();
    }

    /**
     * Applies the state to the view and all items; with invalidate true it rebuilds at once,
     * otherwise nothing is rebuilt.
     */
    public void setEnabled(boolean enabled, boolean invalidate) {
        super.setEnabled(enabled);
        setAllMenuItemsEnabled(enabled);
        if (invalidate) {
            refreshViews();
        }
    }

    /**
     * Hiding the row while the gallery is open starts a collapse first, so the content is not left
     * shifted up with no row to close it.
     */
    public void setMajorOperationVisibility(int visibility) {
        mVisiblity = visibility;
        if (mVisiblity != View.VISIBLE && isMoreOperationsEnabled && !isMoreOperationGroupScrolling
                && isMoreOperationsGroupExpanded) {
            startScrollDown();
        }
        mMajorOperationsLayout.setVisibility(mVisiblity);
        requestLayout();
    }

    public int getMajorOperationVisibility() {
        return mVisiblity;
    }

    /**
     * Updates the visible "more" view at once; refreshViews also gives the new icon to the
     * synthetic more item it creates each time.
     */
    public void setItemMoreIcon(Drawable icon) {
        if (icon != mItemMoreIcon) {
            mItemMoreIcon = icon;
            mItemMore.setItemIcon(mItemMoreIcon);
        }
    }

    public Drawable getItemMoreIcon() {
        return mItemMoreIcon;
    }

    /**
     * Stored even before the group exists, but applied to the group only if it already exists.
     */
    public void setMajorMenuItemDivider(Drawable divider) {
        mMajorOperationDivider = divider;
        if (null != mMajorOperationsGroup) {
            mMajorOperationsGroup.setDividerDrawable(mMajorOperationDivider);
        }
    }

    /**
     * Overrides View.setEnabled so enabling or disabling the bar also changes every item, then
     * schedules a coalesced rebuild after 5 ms.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAllMenuItemsEnabled(enabled);
        invalidateOptionMenuBar(5);
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    /**
     * Resets the offset views to full height and, if the gallery was open, snaps it closed without
     * animation and tells listeners the menu is hidden, so no stale shift survives the new layout.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        List<View> views = getOffsetViews();
        LayoutParams lp;
        for (View e : views) {
            lp = (LayoutParams) e.getLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
        }
        requestLayout();
        if (isMoreOperationsGroupExpanded) {
            resetPositionToDefault();
            dispatchMenuVisibilityChanged(false);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A null listener is ignored, so an existing listener cannot be removed this way.
     */
    public void setOnOptionsItemSelectedListener(OnOptionsItemSelectedListener listener) {
        if (null != listener) {
            mOptionsItemSelectedListener = listener;
        }
    }

    private final int MSG_SCROLL_UP = 0x00;
    private final int MSG_SCROLL_DOWN = 0x01;
    private final int MSG_REFRESH_VIEWS = 0x02;
    private final long REFRESH_VIEWS_DELAY_MILLIS = 10;

    /**
     * Created with the thread that constructs the view, normally the main thread, so refreshes
     * posted by invalidateOptionMenuBar run there. Only MSG_REFRESH_VIEWS does anything.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_VIEWS:
                refreshViews();
                break;
            default:
                // Doing Nothing
                break;
            }
        }
    };

    /**
     * Slide and fade duration in milliseconds; init replaces this initial value with one read from
     * resources.
     */
    private long mScrollAnimationDuration = 250;
    private static final float ALPHA_BACKGROUND_EXPANDED = 0.3f;

    /**
     * Opens the gallery. Taking focus matters because onFocusChanged sets up the dim mask on focus
     * gain and drops it on loss. The mask is shown, listeners are told the menu is visible, the
     * gallery is scrolled to its first item and shown, and then the content slides up.
     */
    protected void startScrollUp() {
        if (LOG_DEBUG) {
            Log.v(TAG, "id=" + getId() + "on start scrolling up...");
        }

        // Touch mode makes a plain requestFocus fail for many views, so focus is also requested
        // from touch.
        requestFocus();
        requestFocusFromTouch();
        if (null == mDecorMask) {
            setupDecorMask();
        }
        // scrollView moves nothing without the mask, so the group is not opened or reported.
        if (null == mDecorMask) {
            return;
        }

        if (isViewPager) {
            refreshGallery();
        }

        if (null != mDecorMask) {
            mDecorMask.setVisibility(View.VISIBLE);
        }
        dispatchMenuVisibilityChanged(true);

        if (null != mMoreOpertationsGroup) {
            // Resets the gallery to its first item each time it opens, so the selection left from
            // the last expansion is not kept.
            mMoreOpertationsGroup.setSelection(0);
        }

        if (null != mMoreOpertationsGroup) {
            mMoreOpertationsGroup.setVisibility(View.VISIBLE);
        }
        scrollView(false);
    }

    /**
     * Closing only starts the animation; the mask, the gallery visibility and the listener
     * callback change in onAnimationEnd.
     */
    protected void startScrollDown() {
        if (LOG_DEBUG) {
            Log.v(TAG, "id=" + getId() + "on start scrolling down...");
        }
        scrollView(true);
    }

    /**
     * Builds an animator that turns the float alpha into the alpha byte of a black background
     * color. With fadeIn true the alpha runs from 0.3 down to 0, and with false from 0 up to 0.3.
     */
    private Animator getFadeAnimator(final ImageView target, boolean fadeIn) {
        float start = fadeIn ? ALPHA_BACKGROUND_EXPANDED : 0;
        float end = fadeIn ? 0 : ALPHA_BACKGROUND_EXPANDED;

        ValueAnimator fadeAnim = ValueAnimator.ofFloat(start, end);
        fadeAnim.setDuration(mScrollAnimationDuration);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (null != target) {
                    // Example: an alpha of 0.3 gives (int)(0.3 * 255) = 76, shifted into the top
                    // byte as 0x4C000000, a 30% black with zero RGB.
                    int value = (int) ((Float) animation.getAnimatedValue() * 255);
                    int backGroundColor = 0x00000000 | (value << 24);

                    target.setBackgroundColor(backGroundColor);
                }
            }
        });
        return fadeAnim;
    }

    /**
     * Last animated value handled by the update listener; scrollView resets it to 0 at the start
     * of each slide.
     */
    private int offsetedDistance = 0;

    /**
     * Slides the offset views by the gallery's height. The animator counts from 0 to that height,
     * and each frame moves the views only by the change since the last frame, so the moves add up
     * to the full height. A missing mask makes this return without moving anything.
     */
    private void scrollView(final boolean isScrollDown) {
        if (null == mDecorMask) {
            return;
        }
        // Read when the slide starts, so a gallery that is still GONE would give 0 and the
        // animation would move nothing.
        int offsetHeight = getMoreOptionMenuBarHeight();

        ValueAnimator offsetAnim = ValueAnimator.ofInt(0, offsetHeight);
        offsetAnim.setDuration(mScrollAnimationDuration);
        offsetAnim.setRepeatCount(0);
        
        // Expanding eases out along a quarter sine wave; collapsing stays linear
        if (isScrollDown) {
            offsetAnim.setInterpolator(null);
        } else {
            offsetAnim.setInterpolator(new Interpolator() {
                
                @Override
                public float getInterpolation(float input) {
                    return (float) Math.sin(input * Math.PI / 2);
                }
            });
        }

        // The listener adds up frame-to-frame differences, so the sum must start from 0 for each
        // new animation.
        offsetedDistance = 0;
        offsetAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (Integer) animation.getAnimatedValue();
                // Example: a height of 120 with frame values 0, 30, 75 and 120 applies moves of
                // 30, 45 and 45, for 120 in total. A frame with no change is skipped but still
                // becomes the new base.
                int part = (offset - offsetedDistance);
                if (part > 0) {
                    // A positive offset moves the views down, which collapses; a negative one
                    // moves them up, which expands.
                    onOffset(isScrollDown ? part : -part);
                }
                offsetedDistance = offset;
            }
        });
        offsetAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Doing Nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scrolling ends here, and the gallery becomes clickable again; the click, key and
                // mask handlers check this flag before starting another slide.
                isMoreOperationGroupScrolling = false;
                if (null != mMoreOpertationsGroup) {
                    mMoreOpertationsGroup.setClickable(true);
                }
                if (isScrollDown) {
                    isMoreOperationsGroupExpanded = false;
                    if (null != mDecorMask) {
                        mDecorMask.setVisibility(View.GONE);
                    }

                    dispatchMenuVisibilityChanged(false);
                    if (mMoreOpertationsGroup != null) {
                        mMoreOpertationsGroup.setVisibility(View.INVISIBLE);
                    }

                    // After collapsing, the heights that onOffset pinned to the screen height go
                    // back to MATCH_PARENT.
                    List<View> views = getOffsetViews();
                    LayoutParams lp ;
                    for (View e : views) {
                        lp = (LayoutParams) e.getLayoutParams();
                        lp.height = LayoutParams.MATCH_PARENT;
                    }
                } else {
                    // The expanded flag is set only when the upward slide ends, so a back or menu
                    // press during it sees "not expanded" and scrolling.
                    isMoreOperationsGroupExpanded = true;
                }
                if (LOG_DEBUG) {
                    Log.v(TAG, "id=" + getId() + "end...expanded=" + isMoreOperationsGroupExpanded);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Doing Nothing
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (null != mMoreOpertationsGroup) {
                    mMoreOpertationsGroup.setClickable(false);
                }
                isMoreOperationGroupScrolling = true;
            }
        });
        offsetAnim.start();
    }

    /**
     * Works only when the context is an activity. Any failure, for example a non-activity context,
     * is printed and null is returned, and callers must handle null.
     */
    private View getDecorView() {
        View decorView = null;
        try {
            Activity activity = (Activity) getContext();
            Window window = activity.getWindow();
            decorView = window.getDecorView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decorView;
    }

    /**
     * Moves each offset view by the given amount at once and updates its margins to match, so a
     * later layout puts it in the same place. The height is fixed to the screen's measured height
     * so the moved content keeps its full size instead of being squeezed by the margin.
     */
    protected void onOffset(int offset) {
        if (LOG_DEBUG) {
            Log.v(TAG, "id=" + getId() + "onOffset=" + offset);
        }
        LayoutParams lp;
        List<View> views = getOffsetViews();
        for (View e : views) {
            // offsetTopAndBottom moves the view right away without waiting for a layout pass,
            // which gives smooth frame-by-frame motion.
            e.offsetTopAndBottom(offset);
            lp = (LayoutParams) e.getLayoutParams();
            // Bottom-anchored views move by shrinking their bottom margin; all others grow their
            // top margin. For an upward move of -30, a bottom margin of 0 becomes 30.
            if (lp.gravity == Gravity.BOTTOM) {
                lp.bottomMargin -= offset;
            } else {
                lp.topMargin += offset;
            }
            if (null != mDecorView) {
                View screen = null;
                View content = mDecorView.findViewById(android.R.id.content);
                if (content != null) {
                    screen = (View) content.getParent();
                }

                if (screen != null) {
                    // Uses the parent of the decor's content view when it exists, since that is
                    // the area the content fills, and otherwise uses the whole decor.
                    lp.height = screen.getMeasuredHeight();
                } else {
                    lp.height = mDecorView.getMeasuredHeight();
                }
            }
            else{
                lp.height = LayoutParams.MATCH_PARENT;
            }
        }
        invalidate();
    }

    /**
     * Moves the offset views by the given amount in one step, with the same margin bookkeeping as
     * onOffset but without pinning heights, then asks for a layout. resetPositionToDefault uses it
     * to undo an expansion without animation.
     */
    protected void onOffsetToDefault(int offset) {
        if (LOG_DEBUG) {
            Log.v(TAG, "id=" + getId() + "on offset to default =" + offset);
        }
        LayoutParams lp;
        List<View> views = getOffsetViews();
        for (View e : views) {
            e.offsetTopAndBottom(offset);

            lp = (LayoutParams) e.getLayoutParams();
            if (lp.gravity == Gravity.BOTTOM) {
                lp.bottomMargin -= offset;
            } else {
                lp.topMargin += offset;
            }
        }
        requestLayout();
    }

    /**
     * The views moved by a slide are the decor view's second child and the dim mask, each only
     * when present. The mask is looked up again here if focus loss cleared it.
     */
    private List<View> getOffsetViews() {
        List<View> views = new ArrayList<View>();
        View offsetView = null;
        View decor = getDecorView();
        if (null != decor) {
            // Assumes the decor view is a ViewGroup with a second child; a decor with one child
            // gives null, and that view is then left out.
            offsetView = ((ViewGroup) decor).getChildAt(1);
        }
        if (null != offsetView) {
            views.add(offsetView);
        }
        if (null == mDecorMask) {
            setupDecorMask();
        }
        if (null != mDecorMask) {
            views.add(mDecorMask);
        }

        return views;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isCurrentTopVisible) {
            return super.dispatchKeyEvent(event);
        }
        // Handles key-up events only, and only while this bar is registered.
        if (KeyEvent.ACTION_UP == event.getAction()) {
            if (resolveKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Decides whether a key-up is consumed. Back closes an open gallery, and menu opens or closes
     * it when the "more" button is enabled; both are consumed while a slide is running or when
     * they act.
     */
    private boolean resolveKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean canceled = event.isCanceled();
        boolean longPressed = event.isLongPress();

        Log.v(TAG, "id=" + getId() + "on key up...enabled=" + isMoreOperationsEnabled
                + ",scrolling=" + isMoreOperationGroupScrolling + ",expanded="
                + isMoreOperationsGroupExpanded + "canceled =" + canceled + "long press="
                + longPressed);

        // Because && binds tighter than ||, this reads as: not canceled, and either the row exists
        // and is visible, or the requested count is zero.
        if (!canceled && null != mMajorOperationsLayout
                && mMajorOperationsLayout.getVisibility() == View.VISIBLE
                || (!canceled && mMajorHopeCount == 0)) {
            // Back is consumed while a slide runs, so it cannot close the activity mid-animation;
            // when the gallery is closed and idle, back passes on to the usual handling.
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                // onBack...
                if (isMoreOperationGroupScrolling) {
                    return true;
                } else {
                    if (isMoreOperationsEnabled && !isMoreOperationGroupScrolling
                            && isMoreOperationsGroupExpanded) {
                        startScrollDown();
                        return true;
                    }
                }
            }
            // Menu toggles the gallery. It does nothing when overflow is off or the "more" button
            // is disabled, and then the key is passed on.
            if (KeyEvent.KEYCODE_MENU == keyCode) {
                // onMenu...
                boolean isItemMoreEnabled = mItemMore.isEnabled();
                if (isMoreOperationsEnabled && !isMoreOperationGroupScrolling
                        && !isMoreOperationsGroupExpanded && isItemMoreEnabled) {
                    startScrollUp();
                    return true;
                } else if (isMoreOperationsEnabled && !isMoreOperationGroupScrolling
                        && isMoreOperationsGroupExpanded && isItemMoreEnabled) {
                    startScrollDown();
                    return true;
                }
            }
        }
        return false;
    }

    public void addOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        mMenuVisibilityListeners.add(listener);
    }

    public void removeOnMenuVisibilityListener(OnMenuVisibilityListener listener) {
        mMenuVisibilityListeners.remove(listener);
    }

    /**
     * The listener count is taken once, so a listener added during dispatch is not called this
     * time.
     */
    private void dispatchMenuVisibilityChanged(boolean isVisible) {
        int count = mMenuVisibilityListeners.size();
        for (int i = 0; i < count; i++) {
            mMenuVisibilityListeners.get(i).onMenuVisibilityChanged(isVisible);
        }
    }

    /**
     * Measures like a FrameLayout, except that when filling is on and the row is visible, the
     * first child gets exactly the height left above the major row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;

        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The first child fills the space left above the major operation bar
                if (i == 0 && isFillLayoutSpace && mMajorOperationsLayout.getVisibility() == VISIBLE) {
                    int mode = MeasureSpec.EXACTLY;
                    // Example: a 1920 px height spec and a 144 px row measure the first child at
                    // exactly 1776 px; the child's own vertical margins are not subtracted.
                    int resizeHeight = height - mMajorOperationHeight;
                    int customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(resizeHeight, mode);
                    measureChildWithMargins(child, widthMeasureSpec, 0, customHeightMeasureSpec, 0);
                } else {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                }
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin
                        + lp.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin
                        + lp.bottomMargin);
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }
        // The measured height state is shifted into the height position so resolveSizeAndState can
        // report a too-small height correctly.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    /**
     * Snaps an open gallery closed without animation: the views move back down by the gallery
     * height and the mask and gallery are hidden. It does nothing while a slide runs or when
     * closed, and unlike the animated close it does not notify visibility listeners.
     */
    private void resetPositionToDefault() {
        if (isMoreOperationsGroupExpanded && !isMoreOperationGroupScrolling) {
            if (LOG_DEBUG) {
                Log.v(TAG, "reset position to default");
            }
            // Moving by the positive gallery height undoes the negative moves made during the
            // upward slide, as long as the gallery height has not changed since then.
            onOffsetToDefault(getMoreOptionMenuBarHeight());
            isMoreOperationsGroupExpanded = false;
            if (null != mDecorMask && mDecorMask.getVisibility() == View.VISIBLE) {
                mDecorMask.setVisibility(View.GONE);
            }
            if (mMoreOpertationsGroup != null) {
                mMoreOpertationsGroup.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The mask is tied to focus: focus gain sets it up, and focus loss detaches its touch listener
     * and drops the reference, so another bar that gains focus can attach its own listener to the
     * same mask.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.v(TAG, "id=" + getId() + "this =" + this + " on gain focus =" + gainFocus);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            if (null == mDecorMask) {
                setupDecorMask();
            }
        } else {
            if (null != mDecorMask) {
                mDecorMask.setOnTouchListener(null);
                mDecorMask = null;
            }
        }
    }

    /**
     * Lets this bar handle back and menu key-ups again.
     */
    public void register() {
        isCurrentTopVisible = true;
        Log.v(TAG, "id=" + getId() + ",this =" + this + " registered");
    }

    public void unRegister() {
        isCurrentTopVisible = false;
        Log.v(TAG, "id=" + getId() + ",this =" + this + " unregistered");
    }

    /**
     * Any change in the visibility of this view or an ancestor snaps the gallery closed and clears
     * the stay-open flag.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Log.v(TAG, "id=" + getId() + ",this =" + this + " on change visibility =" + visibility);
        resetPositionToDefault();
        isStepIntoNewActivity = false;
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Losing window focus snaps the gallery closed unless a gallery item asked it to stay open;
     * getting focus back clears that request, so it lasts for a single focus loss.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        Log.v(TAG, "id=" + getId() + ",this =" + this + " on window has focus =" + hasWindowFocus);
        if (!hasWindowFocus) {
            if (!isStepIntoNewActivity) {
                resetPositionToDefault();
            }
        } else {
            isStepIntoNewActivity = false;
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public boolean isMoreOperationGroupScrolling() {
        return isMoreOperationGroupScrolling;
    }

    public boolean isMoreOperaionsEnabled() {
        return isMoreOperationsEnabled;
    }

    public boolean isMoreOperationsGroupExpanded() {
        return isMoreOperationsGroupExpanded;
    }

    public void setFlowMenuFlag(boolean flag) {
        isFlowMenu = flag;
    }

    public View getMajorOperationsGroup() {
        return mMajorOperationsGroup;
    }

    public View getMajorOperationsLayout() {
        return mMajorOperationsLayout;
    }

    public void expandMenu() {
        startScrollUp();
    }

    public void collapseMenu() {
        startScrollDown();
    }

    public interface OnMenuVisibilityListener {
        void onMenuVisibilityChanged(boolean isVisible);
    }

    public interface OnOptionsItemSelectedListener {
        boolean onOptionsItemSelected(OppoMenuItem item);
    }

    /**
     * Negative durations are ignored. The default of 0 throttles nothing, because the elapsed time
     * is never below 0.
     */
    public void setClickDuration(long duration) {
        if (duration >= 0) {
            mClickDuration = duration;
        }
    }

    public long getClickDuration() {
        return mClickDuration;
    }
}
