/*
 * Gives outside code access to package-level View and ViewGroup internals through a wrapper around
 * one view. When the view is not a ViewGroup, the group calls do nothing and isClipToPadding
 * returns false.
 */
package android.view;

public class OppoViewHooks {

    private static final String TAG = "OppoViewHooks";
    private static final boolean DBG = true;

    private View mView = null;
    private ViewGroup mViewGroup = null;

    public OppoViewHooks(View view) {
        mView = view;

        // mViewGroup stays null for plain views, and every group operation checks it first.
        if (view instanceof ViewGroup) {
            mViewGroup = (ViewGroup) view;
        }
    }

    public void detachAllViewsFromParent() {
        if (mViewGroup != null) {
            mViewGroup.detachAllViewsFromParent();
        }
    }

    public boolean isClipToPadding() {
        if (mViewGroup != null) {
            // Returns true only when every bit of the mask is set in the group flags.
            return (mViewGroup.mGroupFlags & ViewGroup.CLIP_TO_PADDING_MASK) == ViewGroup.CLIP_TO_PADDING_MASK;
        }

        return false;
    }
}
