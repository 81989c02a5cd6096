/*
 * Tests that OppoCommaEditText closes an item when a comma is typed, asks a validity listener
 * about it, and then either draws the item as an ImageSpan chip or deletes it. field() installs a
 * listener that logs each item with its start and end offsets and accepts only items containing
 * "@". chips collects every ImageSpan over the whole text. The last test builds an
 * OppoRecipientEntry from a row in EMAIL_PROJECTION order and checks how
 * OppoSingleRecipientArrayAdapter shows it.
 */
package com.oppo.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.MatrixCursor;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OppoCommaEditTextTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> checked = new ArrayList<>();

    private OppoCommaEditText field() {
        OppoCommaEditText field = new OppoCommaEditText(activity);
        field.setOnVaildeItemListener((item, start, end, replace) -> {
            checked.add(item + "@" + start + "-" + end);
            // The accept rule: true keeps the item as a chip and false has it removed; "nobody"
            // fails this check.
            return item.toString().contains("@");
        });
        return field;
    }

    private static ImageSpan[] chips(OppoCommaEditText field) {
        Editable text = field.getText();
        return text.getSpans(0, text.length(), ImageSpan.class);
    }

    @Test
    public void commaClosedItemsBecomeChipsOrAreRemoved() {
        OppoCommaEditText field = field();
        // Appending one character at a time imitates typing; the listener is never called before
        // the comma.
        for (char c : "a@b.c".toCharArray()) {
            field.append(String.valueOf(c));
        }
        field.append(",");
        field.append("nobody");
        field.append("，");

        assertEquals("[a@b.c@0-6, nobody@6-13]", checked.toString());
        // The rejected item is deleted together with its separator, and only the accepted text
        // stays.
        assertEquals("a@b.c,", field.getText().toString());
        ImageSpan[] chips = chips(field);
        assertEquals(1, chips.length);
        // The one chip spans the accepted item and its comma, offsets 0 to 6.
        assertEquals(0, field.getText().getSpanStart(chips[0]));
        assertEquals(6, field.getText().getSpanEnd(chips[0]));
    }

    @Test
    public void withoutListenerEveryItemIsRemoved() {
        OppoCommaEditText field = new OppoCommaEditText(activity);
        field.append("a@b.c");
        field.append(",");
        // With no listener set, no item is accepted, so even an address is deleted and the field
        // ends up empty.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void chipTextIsCutToTheMaxLength() {
        OppoCommaEditText cut = field();
        cut.setMaxLength(3);
        cut.append("abc@example.com");
        cut.append(",");
        OppoCommaEditText plain = field();
        plain.append("abc...@");
        plain.append(",");
        OppoCommaEditText longer = field();
        longer.append("abc@example.com");
        longer.append(",");

        int cutWidth = chips(cut)[0].getDrawable().getIntrinsicWidth();
        int atWidth = (int) plain.getPaint().measureText("@");
        assertEquals(chips(plain)[0].getDrawable().getIntrinsicWidth() - atWidth, cutWidth, 1);
        // The same address without a length limit gives a wider chip, so the cut above really
        // shortened it.
        assertEquals(true, chips(longer)[0].getDrawable().getIntrinsicWidth() > cutWidth + atWidth);
    }

    @Test
    public void dropdownRowShowsTheAlternateFromTheContactsColumns() {
        MatrixCursor cursor = new MatrixCursor(OppoAlternatesUtil.EMAIL_PROJECTION);
        // Values follow EMAIL_PROJECTION order; the entry is built only from the NAME and DATA
        // columns.
        cursor.addRow(new Object[] {"Ann Lee", "Ann <ann@example.com>", 1, "Work", 5L, 9L, null});
        cursor.moveToFirst();
        OppoRecipientEntry entry = new OppoRecipientEntry(cursor.getString(OppoAlternatesUtil.NAME),
                cursor.getString(OppoAlternatesUtil.DATA));

        OppoSingleRecipientArrayAdapter adapter = new OppoSingleRecipientArrayAdapter(activity,
                oppo.R.layout.oppo_recipient_dropdown_item, entry);
        View row = adapter.getView(0, null, new LinearLayout(activity));
        assertEquals(1, adapter.getCount());
        assertEquals("Ann Lee", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(android.R.id.icon).getVisibility());
        assertEquals("ann@example.com", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }
}
