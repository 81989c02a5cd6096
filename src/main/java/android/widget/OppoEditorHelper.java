package android.widget;

/**
 * @hide
 */
public class OppoEditorHelper {
    /**
     * Disable magnifier
     * Controlbits 0: false 1: true
     */
    public static final int FLAG_DISABLE_MAGNIFIER = 1;

    /**
     * Disable toolbar
     * Controlbits 0: false 1: true
     */
    public static final int FLAG_DISABLE_TOOLBAR = 2;

    /**
     * Disable selection toolbar
     * Controlbits 0: false 1: true
     */
    public static final int FLAG_DISABLE_SELECTION_TOOLBAR = 4;

    /**
     * Disable Insertion toolbar
     * Controlbits 0: false 1: true
     */
    public static final int FLAG_DISABLE_INSERT_TOOLBAR = 8;

    /**
     * Disable IMM switch
     * Controlbits 0: false 1: true
     */
    public static final int FLAG_DISABLE_IMESWITCHER = 16;

    /**
     * All text selected when longpress detected
     * Controlbits 0: false 1: true
     */
    public static final int FLAG_ALL_SELECTED_WHEN_LONGPRESS = 32;

    /**
     * Action codes passed to isHandleEditAction. They are plain distinct values, not bits like the
     * FLAG_ constants, which are powers of two combined by setEditFlag.
     */
    public static final int COPY_ACTION = 0;
    public static final int Paste_ACTION = 1;
    public static final int CUT_ACTION = 2;
}
