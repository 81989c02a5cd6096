/*
 * Provides a panel that hosts a clip list (OppoClipBoardView) with select-all, clear, copy and cut
 * buttons plus a usage tip. Copy and cut switch mIsCliped, which enables only the button for the
 * other mode. The mode is read from the "OppoClipboard" preferences at construction and written
 * back only when select-all closes the panel. Each setVisibility(VISIBLE) arms a slide-in that
 * onLayout plays once and rechecks the tip, whose per-line-number display count also lives in
 * those preferences. Button presses reach OnClipBoardKeyClickListener with a keycode, and touches
 * are consumed only outside the dirty rect when the list is empty.
 */
package com.oppo.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OppoClipBoard extends RelativeLayout implements
        View.OnClickListener {

    private static final String TAG = "OppoClipBoard";

    // -------------- define --------------
    private Context mContext = null;

    private Button mButtonSelectAll = null;

    private Button mButtonClear = null;

    private Button mButtonModeCopy = null;

    private Button mButtonModeCut = null;

    // -------------- OppoClipBoardView --------------
    public static final int COPY_CLICK = 1;

    public static final int CUT_CLICK = 2;

    public static final int CLEAR_CLICK = 3;

    private OppoClipBoardView mClipView = null;

    /**
     * True means cut mode: copy is enabled and cut disabled, so only the button that switches mode
     * can be pressed.
     */
    private boolean mIsCliped = false;

    private BaseAdapter mClipAdapter = null;

    private TranslateAnimation mOpenTranslateAnimation = null;

    private TranslateAnimation mCloseTranslateAnimation = null;

    /**
     * Milliseconds for the slide-in, read only when the animation is first built.
     */
    int mAnimationDuring = 500;

    /**
     * Set by setVisibility(VISIBLE) and cleared once onLayout starts the slide-in, so each showing
     * animates once.
     */
    boolean mIsAnimatable = false;

    TextView mFunctionTips = null;

    /**
     * Preference file holding the mode flag and the tip's line number and count.
     */
    private SharedPreferences mShared = null;

    final String CLIP_FLAG = "clip_flag";

    final String CLIP_TIP_COUNT = "clip_tip_count";

    final String CLIP_SIM_NUMBER = "clip_sim_number";

    OnClipBoardKeyClickListener mOnClipBoardKeyClickListener = null;

    // dirty rect
    int mDirtyBoundX = 0;

    int mDirtyBoundY = 0;

    public OppoClipBoard(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflated with attachToRoot true, so the children belong to this layout and findViewById
        // in initVariables can find them; initVariables must run after this.
        LayoutInflater.from(context).inflate(OppoResConstant.Layout.oppo_clip_board, this,
                true);
        initVariables();
    }

    public void initVariables() {

        // The stored mode sets the buttons' enabled state below, so the panel reopens in the mode
        // last saved by select-all.
        mShared = mContext.getSharedPreferences("OppoClipboard",
                Context.MODE_PRIVATE);
        if (null != mShared)
            mIsCliped = mShared.getBoolean(CLIP_FLAG, false);

        mButtonSelectAll = (Button) findViewById(OppoResConstant.ID.select_all);
        mButtonSelectAll.setOnClickListener(this);

        mButtonClear = (Button) findViewById(OppoResConstant.ID.clear);
        mButtonClear.setOnClickListener(this);

        mButtonModeCopy = (Button) findViewById(OppoResConstant.ID.copy);
        mButtonModeCopy.setEnabled(mIsCliped);
        mButtonModeCopy.setOnClickListener(this);

        mButtonModeCut = (Button) findViewById(OppoResConstant.ID.cut);
        mButtonModeCut.setEnabled(!mIsCliped);
        mButtonModeCut.setOnClickListener(this);

        mFunctionTips = (TextView) findViewById(OppoResConstant.ID.clipboard_function_tip);
        mFunctionTips.setText(OppoResConstant.String.clipboard_function_tips);
        mFunctionTips.setTextColor(mContext.getResources().getColor(OppoResConstant.Color.
                oppo_clipboard_function_tip_text_color));

        mClipView = (OppoClipBoardView) findViewById(OppoResConstant.ID.clipboard_view);
        mClipView.setNumColumns(1);
        mClipView.setSelector(android.R.color.transparent);
        mClipView.setMinimumHeight(100);
        mClipView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
        mClipView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

    }

    /**
     * Tip rules. A null line number shows nothing and writes nothing. The first number seen is
     * stored and shown. For the same number, the stored count rises and is shown while it is 3 or
     * less, and it is capped at 4. For example, stored 3 becomes 4 and is hidden; stored 4 becomes
     * 5, is capped to 4 and hidden. A different number is stored, resets the count to 1 and shows.
     */
    private boolean showFunctionTips() {
        boolean showTips = false;
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String curSimNum = telephonyManager.getLine1Number();
        if (null != curSimNum) {
            // Each branch commits synchronously, so the updated count is saved before the caller
            // sets the tip's visibility.
            SharedPreferences.Editor shEdit = mShared.edit();

            String lastSimNum = mShared.getString(CLIP_SIM_NUMBER, "");

            // no number saved yet, save it and show tips..
            if (lastSimNum.equals("")) {
                shEdit.putString(CLIP_SIM_NUMBER, curSimNum);
                shEdit.commit();
                showTips = true;
            } else {

                // same card, we show three times before disappear..
                if (curSimNum.equals(lastSimNum)) {
                    int count = mShared.getInt(CLIP_TIP_COUNT, 0);

                    if (++count > 3) {
                        // cap the stored count
                        if (count > 4) {
                            count = 4;
                        }
                        shEdit.putInt(CLIP_TIP_COUNT, count);
                        shEdit.commit();
                        showTips = false;
                    } else {
                        shEdit.putInt(CLIP_TIP_COUNT, count);
                        shEdit.commit();
                        showTips = true;
                    }
                } else {
                    // impasted another card, show it again.
                    shEdit.putString(CLIP_SIM_NUMBER, curSimNum);
                    shEdit.putInt(CLIP_TIP_COUNT, 1);
                    shEdit.commit();
                    showTips = true;
                }
            }

        }
        return showTips;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for select-all, so the listener still hears that press.
        int keycode = -1;
        if (mButtonSelectAll == v) {
            // Goes through the overridden setVisibility, where GONE neither arms the animation nor
            // rechecks the tip. The mode is persisted only here.
            setVisibility(View.GONE);
            // store the copy or cut mode
            SharedPreferences.Editor shEdit = mShared.edit();
            shEdit.putBoolean(CLIP_FLAG, mIsCliped);
            shEdit.commit();
        } else if (mButtonClear == v) {
            keycode = CLEAR_CLICK;
            // Hidden at once; handClipDatasetChanged shows it again when the adapter has items.
            mButtonClear.setVisibility(View.INVISIBLE);
        } else if (mButtonModeCopy == v) {
            keycode = COPY_CLICK;
            // Pressing copy while in cut mode switches back to copy mode and swaps which button is
            // enabled.
            if (mIsCliped) {
                mIsCliped = false;
                mButtonModeCopy.setEnabled(mIsCliped);
                mButtonModeCut.setEnabled(!mIsCliped);
            }
        } else if (mButtonModeCut == v) {
            keycode = CUT_CLICK;
            if (!mIsCliped) {
                mIsCliped = true;
                mButtonModeCopy.setEnabled(mIsCliped);
                mButtonModeCut.setEnabled(!mIsCliped);
            }
        }
        if (mOnClipBoardKeyClickListener != null) {
            mOnClipBoardKeyClickListener.onClipboardKeyClicked(keycode, v);
        }
    }

    private void updateClipSharedPreference(boolean isCliped) {
    }

    public void setClipListener(OppoClipBoardView.DropListener l) {
        mClipView.setDropListener(l);
    }

    public void setClipAdpater(BaseAdapter adapter) {
        mClipAdapter = adapter;
        mClipView.setAdapter(adapter);
    }

    public BaseAdapter getClipAdpater() {
        return mClipAdapter;
    }

    /**
     * Call after changing the adapter's data: it refreshes the list and shows clear only while
     * there are items.
     */
    public void handClipDatasetChanged() {
        if (null != mClipAdapter) {
            mClipAdapter.notifyDataSetChanged();
            if (mClipAdapter.getCount() > 0) {
                showClearButton();
            } else {
                hideClearButton();
            }
        }
    }

    public boolean getClipMode() {
        return mIsCliped;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // touches inside the dirty rect are not consumed
        if (ev.getX() < mDirtyBoundX && ev.getY() < mDirtyBoundY) {
            return false;
        } else {
            if (mClipAdapter != null && mClipAdapter.getCount() < 1) {
                return true;
            } else {
                return false;
            }
        }

    }

    public void setDirtyRect(int xBound, int yBound) {
        this.mDirtyBoundX = xBound;
        this.mDirtyBoundY = yBound;
    }

    public void setPasteMarginX(int marginX) {
        if (null != mClipView)
            mClipView.setClipMarginX(marginX);
    }

    public void setPasteMarginY(int marginY) {
        if (null != mClipView)
            mClipView.setClipMarginY(marginY);
    }

    public void setPasteMargin(int marginX, int marginY) {
        if (null != mClipView) {
            mClipView.setClipMarginX(marginX);
            mClipView.setClipMarginY(marginY);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Built lazily at the first layout, once getHeight is known, sliding up from one panel
        // height below to its place. Later height changes do not rebuild it.
        if (null == mOpenTranslateAnimation) {
            mOpenTranslateAnimation = new TranslateAnimation(
                    0, 0,
                    getHeight(), 0);
            mOpenTranslateAnimation.setDuration(mAnimationDuring);
        }

        // Plays on the first layout after setVisibility(VISIBLE); the flag is then cleared so
        // later layouts do not restart it.
        if (getVisibility() == View.VISIBLE && mIsAnimatable) {
            startAnimation(mOpenTranslateAnimation);
            mIsAnimatable = false;
        }

        super.onLayout(changed, l, t, r, b);
    }

    public void showClearButton() {
        mButtonClear.setVisibility(View.VISIBLE);
    }

    public void hideClearButton() {
        mButtonClear.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call counts toward the tip limit in the preferences, and setVisibility(VISIBLE) calls
     * it every time the panel opens.
     */
    public void checkClipTip() {
        // check the function tips
        if (showFunctionTips()) {
            mFunctionTips.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tip's space in the layout, unlike hideClipTip, which uses GONE.
            mFunctionTips.setVisibility(View.INVISIBLE);
        }
    }

    public void showClipTip() {
        // Shows the tip without touching the stored count.
        if (null != mFunctionTips && View.VISIBLE != mFunctionTips.getVisibility()) {
            mFunctionTips.setVisibility(View.VISIBLE);
        }
    }

    public void hideClipTip() {
        if (null != mFunctionTips && View.VISIBLE == mFunctionTips.getVisibility()) {
            mFunctionTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {

        // The tip state is settled before the panel itself becomes visible.
        if (visibility == View.VISIBLE) {
            mIsAnimatable = true;
            checkClipTip();
        }

        super.setVisibility(visibility);
    }

    public interface OnClipDropListener {
        void onClipDropped(AdapterView<?> parent, int position, long id);
    }

    public interface OnClipBoardKeyClickListener {
        void onClipboardKeyClicked(int keycode, View v);
    }

    public void setOnClipBoardKeyClickListener(OnClipBoardKeyClickListener l) {
        mOnClipBoardKeyClickListener = l;
    }

    public OnClipBoardKeyClickListener getOnClipBoardKeyClickListener() {
        return mOnClipBoardKeyClickListener;
    }

    public OppoClipBoardView getOppoClipBoardView() {
        return mClipView;
    }

}
