/*
 * Factory methods pick the maker's window, context bar view and standalone action mode when the
 * context reports the maker's style, and the platform classes otherwise. The window subclass
 * supplies its own decor, whose resource loading first passes the screen layout resource through
 * hookGetScreenLayout, then gives the platform's private ids to views the maker's screens cannot
 * name and slips the option menu "more" layout under the screen. generateLayout and
 * hookGetScreenLayout both read the same needUserMaskView theme attribute, and each adds mask
 * content to the decor when it is set.
 */
package com.android.internal.policy;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.internal.view.OppoStandaloneActionMode;
import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;
import com.android.internal.widget.OppoActionBarContextView;
import com.oppo.util.OppoLog;
import com.oppo.util.OppoStyle;

import oppo.R;

public class OppoPhoneWindow extends PhoneWindow{

    private final static String TAG = "OppoPhoneWindow";
    private final static boolean DBG = true;

    public OppoPhoneWindow(Context context) {
        super(context);
        OppoLog.e(DBG, TAG, "OppoPhoneWindow");
    }

    /**
     * Callers always receive a PhoneWindow, so they need not know which style is in force.
     */
    public static PhoneWindow newInstance(Context context) {
        if (OppoStyle.isOppoStyle(context)) {
            return new OppoPhoneWindow(context);
        }
        return new PhoneWindow(context);
    }

    public static ActionBarContextView newActionBarContextView(Context context) {
        if (OppoStyle.isOppoStyle(context)) {
            return new OppoActionBarContextView(context);
        }
        return new ActionBarContextView(context);
    }

    public static ActionMode newActionMode(Context context,
            ActionBarContextView view, ActionMode.Callback callback,
            boolean isFocusable) {
        if (OppoStyle.isOppoStyle(context)) {
            return new OppoStandaloneActionMode(context, view, callback, isFocusable);
        }
        return new StandaloneActionMode(context, view, callback, isFocusable);
    }

    /**
     * Without the maker's style the stub is left alone and keeps whatever layout resource it
     * already names.
     */
    public static void setActionModeLayout(ViewStub stub) {
        if (OppoStyle.isOppoStyle(stub.getContext())) {
            // oppo action mode bar layout
            stub.setLayoutResource(201917512);
        }
    }

    /**
     * The maker's PhoneWindow asked hookGetScreenLayout just before inflating the screen layout;
     * SDK 35 inflates it in DecorView.onResourcesLoaded, so the decor asks here.
     */
    @Override
    protected DecorView generateDecor(int featureId) {
        // The decor gets the window's own layout attributes, as the platform decor does.
        return new DecorView(getContext(), featureId, this, getAttributes()) {
            @Override
            void onResourcesLoaded(LayoutInflater inflater, int layoutResource) {
                // The ids below can only be set after super has inflated the chosen screen, so
                // this ordering matters.
                super.onResourcesLoaded(inflater, hookGetScreenLayout(layoutResource));
                // The maker's screens can't name the host's private ids (its bar views set their
                // own): the bar's container, the screen root, its third child (the split bar) and
                // the action-mode stub get them here.
                View bar = findViewById(com.android.internal.R.id.action_bar);
                // A screen with a bar gets the container, root and split bar ids. A screen without
                // one gets the stub id only when its first child is a ViewStub. Any other screen
                // gets no ids.
                if (bar != null) {
                    ((View) bar.getParent()).setId(com.android.internal.R.id.action_bar_container);
                    mContentRoot.setId(com.android.internal.R.id.decor_content_parent);
                    // This relies on the maker's bar screen holding the split bar at child index
                    // 2.
                    mContentRoot.getChildAt(2).setId(com.android.internal.R.id.split_action_bar);
                } else if (mContentRoot.getChildAt(0) instanceof ViewStub) {
                    mContentRoot.getChildAt(0).setId(com.android.internal.R.id.action_mode_bar_stub);
                }
                // The option menu bar's "more" group lies under the screen, the decor's child 1.
                if (!isFloating()) {
                    // With attachToRoot false, the decor only supplies layout params. Index 0
                    // places the group behind the screen, which then becomes child 1. Floating
                    // windows get no group.
                    addView(inflater.inflate(R.layout.oppo_option_menu_bar_more, this, false), 0);
                }
            }
        };
    }

    /**
     * The replacement is applied only to windows that are titled, have an action bar and are not
     * floating. Overlay windows get one replacement, and other windows get a second. For example,
     * a titled, non-overlay, non-floating starting window ends with the simple-screen resource
     * even without the maker's style, because that check runs after the style check.
     */
    int hookGetScreenLayout(int layoutResource) {
        final int features = getLocalFeatures();

        // Only titled action bar windows get the oppo layouts.
        if ((features & (1 << FEATURE_NO_TITLE)) == 0
                && (features & (1 << FEATURE_ACTION_BAR)) != 0) {
            final TypedArray windowStyle = getWindowStyle();
            boolean isFloatingWindow = windowStyle.getBoolean(
                    com.android.internal.R.styleable.Window_windowIsFloating, false);
            if (!isFloatingWindow) {
                if ((features & (1 << FEATURE_ACTION_BAR_OVERLAY)) != 0) {
                    if ( OppoStyle.isOppoStyle(getContext()) ){
                        OppoLog.e(DBG, TAG , "Use oppo_screen_action_bar_overlay layout!");
                        layoutResource = 201917514;
                    }
                } else {
                    if ( OppoStyle.isOppoStyle(getContext()) ){
                        OppoLog.e(DBG, TAG, "Use oppo_screen_action_bar layout!");
                        layoutResource = 201917513;
                    }
                    if (getAttributes().type == WindowManager.LayoutParams.TYPE_APPLICATION_STARTING) {
                        OppoLog.i(TAG, "Use screen_simple layout when starting window!");
                        layoutResource = 201917511;
                    }
                }
            }
        }

        // The values are read from the context's theme. The array must be recycled, which happens
        // below once the flag is read.
        final TypedArray oppoWindowStyle = getContext().obtainStyledAttributes(
                R.styleable.OppoWindow);

        // index 0: whether the window needs a user mask view
        final boolean needUserMaskView = oppoWindowStyle.getBoolean(R.styleable.OppoWindow_needUserMaskView, false);

        // With a non-null root and two arguments, inflate attaches the inflated mask layout
        // straight into the decor.
        if (needUserMaskView) {
            // user mask view layout
            getLayoutInflater().inflate(
                    201917502,
                    (ViewGroup) peekDecorView());
        }

        oppoWindowStyle.recycle();

        return layoutResource;
    }

    @Override
    protected ViewGroup generateLayout(DecorView decor) {
        // super builds the decor's content first, so the mask ImageView added below ends up after
        // it in child order. It starts GONE and stays invisible until something finds it by
        // userMaskView and shows it.
        ViewGroup result = super.generateLayout(decor);

        final TypedArray oppoWindowStyle = getContext().obtainStyledAttributes(
            R.styleable.OppoWindow);

        // index 0: whether the window needs a user mask view
        final boolean needUserMaskView = oppoWindowStyle.getBoolean(R.styleable.OppoWindow_needUserMaskView, false);

        if (needUserMaskView) {
            ImageView userMaskView = new ImageView(getContext());
            userMaskView.setId(R.id.userMaskView);
            userMaskView.setLayoutParams(
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            userMaskView.setVisibility(View.GONE);
            decor.addView(userMaskView);
        }

        oppoWindowStyle.recycle();

        return result;
    }

}
