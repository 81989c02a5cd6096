/*
 * Wraps two TextView lookups for the editing classes: getLineNumber turns a y into a line, then
 * getOffsetByLine turns that line and an x into a text offset, which is how a touch point becomes
 * a character position.
 */
package android.widget;

/**
 * Coordinate helpers that the editing classes use on a TextView.
 * @hide
 */
public class OppoTextViewHelper {

    /** The line under the view's y coordinate. */
    public static int getLineNumber(TextView textView, float y) {
        return textView.getLineAtCoordinate(y);
    }

    /** The text offset on the given line under the view's x coordinate. */
    public static int getOffsetByLine(TextView textView, int line, float x) {
        return textView.getOffsetAtCoordinate(line, x);
    }
}
