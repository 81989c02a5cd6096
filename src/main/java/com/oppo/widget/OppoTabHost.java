/*
 * Keeps a list of tab specs in step with the tab widget, plus the index of the selected one. setup
 * must run first, since it finds the widget and routes its selections back to setCurrentTab.
 * addTab then registers each spec with both the list and the widget, and setCurrentTab hides the
 * old content, shows the new and tells the widget.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab host over an OppoTabWidget, in the manner of android.widget.TabHost: its children hold the
 * widget (android.R.id.tabs) and the content views; each spec names its indicator and its content
 * view, and the selected tab's content is the one shown.
 */
public class OppoTabHost extends LinearLayout {

    private OppoTabWidget mTabWidget;
    private final List<OppoTabSpec> mTabSpecs = new ArrayList<OppoTabSpec>();
    /**
     * -1 until the first tab is added.
     */
    private int mCurrentTab = -1;

    public OppoTabHost(Context context) {
        this(context, null);
    }

    public OppoTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Call once the children are in place, before adding tabs.
     */
    public void setup() {
        // The child with id tabs must be an OppoTabWidget, or the cast throws; without setup,
        // addTab fails on the null widget.
        mTabWidget = (OppoTabWidget) findViewById(android.R.id.tabs);
        mTabWidget.setOppoTabSelectionListener(new OppoTabWidget.OnOppoTabSelectionChanged() {
            // The touch flag is ignored, so widget selections and code selections take the same
            // path.
            public void onOppoTabSelectionChanged(int newTabIndex, boolean fromTouchUpAction) {
                setCurrentTab(newTabIndex);
            }
        });
    }

    public OppoTabWidget getTabWidget() {
        return mTabWidget;
    }

    public OppoTabSpec newTabSpec(String tag) {
        return new OppoTabSpec(tag);
    }

    public void addTab(OppoTabSpec tabSpec) {
        mTabSpecs.add(tabSpec);
        mTabWidget.addOppoTabSpec(tabSpec);
        if (tabSpec.mContent != null) {
            // Content is hidden when its tab is added, so setContent must come before addTab; the
            // first tab is then shown by the selection below.
            tabSpec.mContent.setVisibility(View.GONE);
        }
        if (mCurrentTab == -1) {
            setCurrentTab(0);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int index) {
        // Out-of-range indices are ignored silently, e.g. 3 when three tabs exist.
        if (index < 0 || index >= mTabSpecs.size()) {
            return;
        }
        // Hide comes before show, so reselecting the current index hides and reshows the same
        // view, which ends visible.
        if (mCurrentTab >= 0 && mTabSpecs.get(mCurrentTab).mContent != null) {
            mTabSpecs.get(mCurrentTab).mContent.setVisibility(View.GONE);
        }
        mCurrentTab = index;
        if (mTabSpecs.get(index).mContent != null) {
            mTabSpecs.get(index).mContent.setVisibility(View.VISIBLE);
        }
        // The widget is told even when the call came from its own listener.
        mTabWidget.setCurrentTab(index);
    }

    /**
     * An inner class, so setContent can search this host's views; the private constructor means
     * specs come only from newTabSpec.
     */
    public class OppoTabSpec {
        private final String mTag;
        private IndicatorStrategy mIndicatorStrategy;
        private View mContent;

        private OppoTabSpec(String tag) {
            mTag = tag;
        }

        /**
         * Each setIndicator replaces the previous strategy, so the last call wins.
         */
        public OppoTabSpec setIndicator(CharSequence label) {
            mIndicatorStrategy = new LabelIndicatorStrategy(label);
            return this;
        }

        public OppoTabSpec setIndicator(CharSequence label, Drawable icon) {
            mIndicatorStrategy = new LabelAndIconIndicatorStrategy(label, icon);
            return this;
        }

        public OppoTabSpec setIndicator(View view) {
            mIndicatorStrategy = new ViewIndicatorStrategy();
            return this;
        }

        /**
         * The content is a view of this host, shown while the tab is selected.
         */
        public OppoTabSpec setContent(int viewId) {
            // Searches the host's current children, so the view must already be inflated; an
            // unknown id leaves the tab without content.
            mContent = OppoTabHost.this.findViewById(viewId);
            return this;
        }

        public String getTag() {
            return mTag;
        }

        public IndicatorStrategy getIndicatorStrategy() {
            return mIndicatorStrategy;
        }
    }

    /**
     * The widget reads a label and an icon, either of which may be null.
     */
    public interface IndicatorStrategy {
        CharSequence getLabel();

        Drawable getIcon();
    }

    public static class LabelIndicatorStrategy implements IndicatorStrategy {
        private final CharSequence mLabel;

        LabelIndicatorStrategy(CharSequence label) {
            mLabel = label;
        }

        public CharSequence getLabel() {
            return mLabel;
        }

        public Drawable getIcon() {
            return null;
        }
    }

    public static class LabelAndIconIndicatorStrategy implements IndicatorStrategy {
        private final CharSequence mLabel;
        private final Drawable mIcon;

        LabelAndIconIndicatorStrategy(CharSequence label, Drawable icon) {
            mLabel = label;
            mIcon = icon;
        }

        public CharSequence getLabel() {
            return mLabel;
        }

        public Drawable getIcon() {
            return mIcon;
        }
    }

    /**
     * The tab widget draws no views; such a tab shows a placeholder label.
     */
    public static class ViewIndicatorStrategy implements IndicatorStrategy {
        public CharSequence getLabel() {
            return null;
        }

        public Drawable getIcon() {
            return null;
        }
    }
}
