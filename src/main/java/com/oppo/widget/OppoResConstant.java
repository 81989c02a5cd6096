/*
 * Groups oppo.R ids by resource type under short names, each field copying its entry's value.
 */
package com.oppo.widget;

/**
 * Names for the maker's resources that OppoClipBoard uses; each one is the oppo.R entry.
 */
public class OppoResConstant {

    public static final class Layout {
        public static final int oppo_clip_board = oppo.R.layout.oppo_clip_board;
    }

    public static final class ID {
        public static final int select_all = oppo.R.id.select_all;
        public static final int clear = oppo.R.id.clear;
        public static final int copy = oppo.R.id.copy;
        public static final int cut = oppo.R.id.cut;
        public static final int clipboard_function_tip = oppo.R.id.clipboard_function_tip;
        public static final int clipboard_view = oppo.R.id.clipboard_view;
    }

    /**
     * Inside OppoResConstant the simple name String means this nested class, and Color the one
     * below, so any field of Java's String type here must be written java.lang.String.
     */
    public static final class String {
        public static final int clipboard_function_tips = oppo.R.string.clipboard_function_tips;
    }

    public static final class Color {
        public static final int oppo_clipboard_function_tip_text_color =
                oppo.R.color.oppo_clipboard_function_tip_text_color;
    }
}
