/*
 * ActionMode callback for tests that appends "create" and "destroy" to a list owned by the caller,
 * so tests can count mode starts and ends. It always accepts creation, never reports changes in
 * prepare, and never handles clicks.
 */
package com.android.internal.app;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

/** A mode callback that notes its create and destroy calls. */
public class RecordingModeCallback implements ActionMode.Callback {

    private final List<String> mCalls;

    public RecordingModeCallback(List<String> calls) {
        mCalls = calls;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mCalls.add("create");
        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    public void onDestroyActionMode(ActionMode mode) {
        mCalls.add("destroy");
    }
}
