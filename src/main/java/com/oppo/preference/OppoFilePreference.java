/*
 * A preference that opens an external picker activity to choose a file or a save directory and
 * keeps the returned path as its persisted string. File type, file mode, view mode, start path and
 * launch mode come from XML attributes or the setters, and are read only when a click builds the
 * intent. When attached, the preference registers with the manager for activity results and takes
 * a request code. onClick starts the picker with that code, and onActivityResult matches it,
 * offers the returned path to the change listener and, if accepted, passes it to onSaveFile, which
 * persists it and may update the summary.
 */
package com.oppo.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;

import oppo.R;

public class OppoFilePreference extends OppoPreference implements
        OppoPreferenceManager.OnActivityResultListener {
    private static final String TAG = "OppoFilePreference";

    /**
     * These values are sent unchanged as intent extras; only mLaunchMode is read here, where 0
     * picks a file, 1 picks a save directory, and any other value makes a click do nothing.
     */
    private int mFileType = -1; //file type
    private int mFileMode = 0;  //file operation mode
    private int mViewMode = 0;  //view mode
    private int mLaunchMode = 0; //launch mode
    private String mCurrentPath = null; //file path
    /**
     * Last persisted or returned path; it stays null until a value is persisted, or until the
     * start path given in attributes exists on disk.
     */
    private String mSelectPath = null; //return path to current activity

    /**
     * Zero until onAttachedToHierarchy assigns it; onClick sends it and onActivityResult compares
     * against it.
     */
    private int mRequestCode;

    /**
     *  file type
     */
    public static final String FILE_TYPE = "FILE_TYPE";

    /**
     *  file operation mode
     */
    public static final String FILE_MODE = "FILE_MODE";

    /**
     *  view file icon mode
     */
    public static final String VIEW_MODE = "VIEW_MODE";

    /**
     *  file path 
     */
    public static final String FILE_PATH = "FILE_PATH";

    /**
     * return file select
     * @remark the key to retrive the selected path from the result data
     */
    public static final String SELECT_PATH = "SELECT_PATH";
    
    /**
     * return file save dir
     * @remark the key to retrive the save dir from the result data
     */
    public static final String SAVE_DIR = "SAVE_DIR";
    
    /**
     * Activity Action: Pick a file savation.
     */
    public static final String ACTION_FILESAVE = "oppo.intent.action.FILESAVE_PICKER";
    
    /**
     * Activity Action: Pick a file.
     */
    public static final String ACTION_FILESELECT = "oppo.intent.action.FILESELECT_PICKER";
    
    public OppoFilePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Defaults passed here equal the field initializers, so an omitted attribute behaves like
        // an unset field.
        TypedArray a = context.obtainStyledAttributes(
            attrs, R.styleable.OppoFilePreference, defStyle, 0);
        mCurrentPath = a.getString(R.styleable.OppoFilePreference_filePath);
        mLaunchMode = a.getInteger(R.styleable.OppoFilePreference_fileLaunchMode, 0);
        mFileType = a.getInteger(R.styleable.OppoFilePreference_fileType, -1);
        mFileMode = a.getInteger(R.styleable.OppoFilePreference_fileMode, 0);
        mViewMode = a.getInteger(R.styleable.OppoFilePreference_fileViewMode, 0);
        
        // A persisted value wins; the start path is used only when nothing is persisted and that
        // path exists, e.g. nothing stored and filePath P existing gives mSelectPath = P.
        mSelectPath = getPersistedString(null);
        
        // For Default, Checking currentpath whether it exists.
        if(null == mSelectPath && null != mCurrentPath) {
            File f = new File(mCurrentPath);
            if(f.exists()){
                mSelectPath = mCurrentPath;
            }
        }
        
        Log.v(TAG, "mFileType="+ mFileType);
        Log.v(TAG, "mFileMode="+ mFileMode);
        Log.v(TAG, "mViewMode="+ mViewMode);
        if(null != mSelectPath) {
            Log.v(TAG, "mSelectPath=" + mSelectPath);
        }
        
        // Recycled only after every attribute has been read from the array.
        a.recycle();
    }

    public OppoFilePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 201393168);
    }

    public OppoFilePreference(Context context) {
        this(context, null);
    }


    /**
     * Set File Props.
     */
    public void set(int fileType, int fileMode, int viewMode, String path, int launchMode) {
        // Settings take effect on the next click, since the intent is built then; the stored
        // selection is left as it is.
        mFileType = fileType;
        mFileMode = fileMode;
        mViewMode = viewMode;
        mCurrentPath = path;
        mLaunchMode = launchMode;
    }
    
    /**
     * Sets file type.
     */
    public void setFileType(int fileType) {
        mFileType = fileType;
    }
    
    /**
     * Sets file mode.
     */
    public void setFileMode(int fileMode) {
        mFileMode = fileMode;
    }
    
    /**
     * Sets view mode.
     */
    public void setViewMode(int viewMode) {
        mViewMode = viewMode;
    }
    
    /**
     * Sets current path.
     */
    public void setCurrentPath(String path) {
        mCurrentPath = path;
    }

    /**
     * Set launch mode.
     */
    public void setLaunchMode(int launchMode) {
        mLaunchMode = launchMode;
    }
    
    @Override
    protected void onClick() {
        // The activity comes from the preference manager, so a click before attachment has no
        // request code or manager to use.
        Intent intent = null; 
        if( 0 == mLaunchMode) /** select file */   
        {
            intent = new Intent(ACTION_FILESELECT);
        }
        else if(1 == mLaunchMode)    /** save file*/
        {
            intent = new Intent(ACTION_FILESAVE);
        }
        
        if(null == intent) {
            return;
        }
        
        onPrepareIntent(intent);
        getOppoPreferenceManager().getActivity().startActivityForResult(intent, mRequestCode);
    }

    public String getSelectPath(){
        return mSelectPath;
    }

    /**
     * Prepares the intent to launch the next activity by adding the file
     * type, file mode, view mode and current path as extras.
     * 
     * @param intent The intent to prepare.
     */
    protected void onPrepareIntent(Intent intent) {
        // A null start path is still added under FILE_PATH as a null extra.
        if(null == intent){
            return;
        }
        
        intent.putExtra(FILE_TYPE, mFileType);
        intent.putExtra(FILE_MODE, mFileMode);
        intent.putExtra(VIEW_MODE, mViewMode);
        intent.putExtra(FILE_PATH, mCurrentPath);
    }
    
    protected void onSaveFile(String path) {

        Log.e(TAG, "onSaveFile path = " + path );
        // A null path is stored as an empty string, while mSelectPath and the summary keep their
        // old values; the summary changes only when the path names an existing file.
        persistString(path != null ? path : "");
        if(null != path)
        {
            Log.e(TAG, "path = " + path );
            mSelectPath = path;
            File f = new File(path);
            if(null != f && f.exists()) {
                setSummary(mSelectPath);
            }
            
        }
    }
    
    protected String onRestoreFile() {
         // mSelectPath takes the stored value even when it is empty, yet an empty or missing value
         // returns null.
         mSelectPath = getPersistedString(null);
         Log.e(TAG, "onRestoreFile mSelectPath = " + mSelectPath );
         
         if(! TextUtils.isEmpty(mSelectPath)) {
             return mSelectPath;
         }
         
         return null;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default value is read from the attribute as a string.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValueObj) {
        String defaultValue = (String)defaultValueObj;
        
        Log.e(TAG, "restorePersistedValue = " + restoreValue + ", defaultValue = " + defaultValue );
        // The restored value falls back to the current mSelectPath and goes through onSaveFile, so
        // it is written back and the summary refreshed; without restore, only a non-empty default
        // is applied.
        if (restoreValue) {
            onSaveFile(getPersistedString(mSelectPath));
        } else {
            if(! TextUtils.isEmpty(defaultValue)) {
                onSaveFile(defaultValue);
            }
        }
    }
    
    @Override
    protected void onAttachedToHierarchy(OppoPreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);

        // Register the listener
        preferenceManager.registerOnActivityResultListener(this);
        mRequestCode = preferenceManager.getNextRequestCode();
    }
    
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not checked; any matching request returns true, even with null data, and a
        // missing extra reaches the listener as "". Example: launch mode 1 returning SAVE_DIR D
        // gives the listener D, and if it accepts, D is persisted and shown as the summary when it
        // exists.
        if(requestCode == mRequestCode) {
            Log.e(TAG, "requestCode == mRequestCode");
            
            if(null != data) { 
                if( 0 == mLaunchMode) /** select file */    
                {
                    String path = data.getStringExtra(SELECT_PATH);
                    Log.e(TAG, "data != null" );
                    if(callChangeListener(path != null ? path : "")) {
                        onSaveFile(path);
                    }
                }
                else if(1 == mLaunchMode)    /** save file*/
                {
                    String path = data.getStringExtra(SAVE_DIR);
                    Log.e(TAG, "data != null" );
                    if(callChangeListener(path != null ? path : "")) {
                        onSaveFile(path);
                    }
                }      
            }
            return true;
        }
        return false;
    }
    
}
