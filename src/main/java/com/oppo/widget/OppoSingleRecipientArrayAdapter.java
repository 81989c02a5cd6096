/*
 * Adapts exactly one recipient entry to a list row, showing its display name and the address
 * parsed from its destination. The layout given must contain the title, icon and text1 views from
 * android.R.id.
 */
package com.oppo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/*package*/ class OppoSingleRecipientArrayAdapter extends ArrayAdapter<OppoRecipientEntry> {
    private final LayoutInflater mLayoutInflater;
    private int mLayoutId;

    public OppoSingleRecipientArrayAdapter(Context context, int layoutId,
            OppoRecipientEntry entry) {
        // The one-element array backs the ArrayAdapter, so getCount is 1 and getItem(0) returns
        // the entry.
        super(context, layoutId, new OppoRecipientEntry[] { entry });
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // A recycled row is bound again rather than inflated anew.
            view = newView();
        } else {
            view = convertView;
        }
        bindView(view, view.getContext(), getItem(position));
        return view;
    }

    private View newView() {
        return mLayoutInflater.inflate(mLayoutId, null);
    }

    private void bindView(View view, Context context, OppoRecipientEntry entry) {
        TextView display = (TextView) view.findViewById(android.R.id.title);
        ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
        display.setText(entry.getDisplayName());
        display.setVisibility(View.VISIBLE);
        // INVISIBLE hides the icon but keeps its space in the layout.
        imageView.setVisibility(View.INVISIBLE);
        final TextView destination = (TextView) view.findViewById(android.R.id.text1);
        // The destination is tokenized and only the first token's address is shown, so a
        // destination that holds several addresses displays just the first one.
        destination.setText(OppoTokenizer.tokenize(entry.getDestination())[0].getAddress());
    }
}
