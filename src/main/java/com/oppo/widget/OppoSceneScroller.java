/*
 * Holds only two callback contracts: one receives the progress the bar sets, the other reports
 * progress back to the bar.
 */
package com.oppo.widget;

/**
 * The scroll bar under the 3D carousel. It drives the carousel through OnProgressListener
 * (progress 0..1) and follows it through OnScrollBarListener.
 */
public class OppoSceneScroller {
    public interface OnProgressListener {
        void onProgressStart(float progress);

        void onProgressChanged(float progress);

        void onProgressEnd(float progress);
    }

    public interface OnScrollBarListener {
        void onScrollBarChanged(float progress);
    }
}
