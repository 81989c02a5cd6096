package com.oppo.widget;

import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

/**
 * NAME through PHOTO_THUMBNAIL_URI are positions in EMAIL_PROJECTION. If the projection is
 * reordered, the indexes must change with it, or cursor reads pick the wrong column.
 */
public class OppoAlternatesUtil {

	public interface OnCheckedItemChangedListener {
		/**
		 * Called when the checked item changed.
		 * 
		 * @param position
		 *            the item position which is checked.
		 */
		void onCheckedItemChanged(int position);
	}

    /**
     * The column index for the display_name.
     */
    public static final int NAME = 0;

    /**
     * The column index for the data1.
     */
    public static final int DATA = 1;

    /**
     * The column index for the data_type.
     */
    public static final int DATA_TYPE = 2;

    /**
     * The column index for the data_label.
     */
    public static final int DATA_LABEL = 3;

    /**
     * The column index for the contact_id.
     */
    public static final int CONTACT_ID = 4;

    /**
     * The column index for the data_id.
     */
    public static final int DATA_ID = 5;

    /**
     * The column index for the photo_thumb_uri.
     */
    public static final int PHOTO_THUMBNAIL_URI = 6;

    /**
     * Query columns for the alternates list.
     */
    public static final String[] EMAIL_PROJECTION = {
        Contacts.DISPLAY_NAME,
        Data.DATA1,
        Data.DATA2,
        Data.DATA3,
        Data.CONTACT_ID,
        Data._ID,
        Contacts.PHOTO_THUMBNAIL_URI
    };

}
