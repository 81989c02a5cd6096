package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The maker's framework made AbsListView.positionSelector protected; SDK 35 keeps it package-private.
 * This class in android.widget opens it, so that OppoListView's subclasses override it.
 */
public class OppoListViewBridge extends ListView {

    public OppoListViewBridge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void positionSelector(int position, View sel) {
        super.positionSelector(position, sel);
    }
}
