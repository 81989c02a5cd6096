package com.android.internal.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.widget.ActionBarContextView;
import com.android.internal.widget.ActionBarView;
import com.android.internal.widget.OppoActionBarContextView;
import com.android.internal.widget.OppoActionBarView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Host part of the maker's Activity, which SDK 35 lacks: the maker's theme, the maker's bar views
 * in the decor, and OppoActionBarImpl.newInstance in place of the stock action bar.
 */
public class OppoActionBarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(oppo.R.style.Theme_Oppo);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView();
        try {
            Field actionBar = Activity.class.getDeclaredField("mActionBar");
            actionBar.setAccessible(true);
            actionBar.set(this, OppoActionBarImpl.newInstance(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (name.equals(ActionBarContextView.class.getName())) {
            return new OppoActionBarContextView(context, attrs);
        }
        if (name.equals(ActionBarView.class.getName())) {
            return new OppoActionBarView(context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    /** A mode callback that notes its create and destroy calls. */
    public static ActionMode.Callback modeCallback(final List<String> calls) {
        return new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                calls.add("create");
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
                calls.add("destroy");
            }
        };
    }
}
