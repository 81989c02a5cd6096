/*
 * Wraps the platform downloads provider: startDownload inserts a row, and the other methods query
 * or update that row by id through the content resolver. getDownloadStatus refreshes the shared
 * totalBytes and downloadProgress fields, which getDownloadProgress then reads, so progress is
 * only as fresh as the last status call. Cursors are kept in fields but are closed and cleared in
 * finally blocks before the methods return.
 */
package com.oppo.app;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.net.WebAddress;
import android.os.Environment;
import android.provider.Downloads;

import java.io.File;

public class OppoDownloadInterface {
  
    private long downloadId;
    
    /**
     * Percentage from 0 to 100 taken from the last getDownloadStatus call that saw a positive
     * total; -1 until then.
     */
    private long downloadProgress = -1;
    
    /**
     * Last total size read; keeps its old value when a later query finds no row.
     */
    private long totalBytes = -1;
    
    private Cursor cursor;
    
    private DownloadManager mgr = null;
    
    private DownloadManager mDownloadManager;
    
    Context mContext;
    
    Uri contentUri;
    
    private Cursor mSizeSortedCursor;

    private Cursor mDateSortedCursor;
    
    private Cursor mUpdateCursor;
    
    ContextWrapper cw;
    
    private static final boolean DBG = false;
    
    private static final String TAG = "OppoDownloadInterface";
    
    private int mIdColumnId;
    private int mReasonColumndId;
    private int mStatusColumnId;
    private int mLocalUriColumnId;
    private int mMediaProviderUriId;
    private int mMediaTypeColumnId;
   

    public OppoDownloadInterface(Context ctx) {
        
        this.mContext = ctx;
      
        mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
       
        cw = new ContextWrapper(mContext);
    }

  /**
   *  start download Task
   * @param productid    application id 
   * @param url          the uri you want to download
   * @param dirType      the root path 
   * @param subPath      the sub path appending to root path 
   * @return the download id
   */
    public long startDownload(long productid, String url,String dirType,String subPath) {
        
        // Serializes concurrent starts on this instance, so the shared downloadId and contentUri
        // fields are written by one call at a time.
        synchronized(this) {
           

            WebAddress webAddress = new WebAddress(url);
            

            ContentValues values = new ContentValues();
           
            values.put(Downloads.Impl.COLUMN_URI, webAddress.toString());
          
            // The file goes to a named path under the public directory, with hidden visibility,
            // only when both dirType and subPath are given. Otherwise the provider picks an
            // external location and the download is visible.
            if(subPath!=null&&dirType!=null){
            values.put(Downloads.Impl.COLUMN_VISIBILITY, Downloads.Impl.VISIBILITY_HIDDEN);
            File base = Environment.getExternalStoragePublicDirectory(dirType);
            // For example, dirType Environment.DIRECTORY_DOWNLOADS with subPath "a/b.apk" gives
            // the file URI of the public Downloads directory with "a/b.apk" appended.
            Uri destinationUri = Uri.withAppendedPath(Uri.fromFile(base), subPath);
            
            values.put(Downloads.Impl.COLUMN_DESTINATION, Downloads.Impl.DESTINATION_FILE_URI);
            values.put(Downloads.Impl.COLUMN_FILE_NAME_HINT, destinationUri.toString());
            }else{
            values.put(Downloads.Impl.COLUMN_VISIBILITY, Downloads.Impl.VISIBILITY_VISIBLE);
            values.put(Downloads.Impl.COLUMN_DESTINATION, Downloads.Impl.DESTINATION_EXTERNAL); 
            }
            contentUri = mContext.getContentResolver().insert(
                    Downloads.Impl.CONTENT_URI, values);

            // The new row's id is the last path segment of the returned URI; a null insert result
            // is reported as -1.
            if(contentUri!=null){
            downloadId = ContentUris.parseId(contentUri);
            }else{
            downloadId = -1;
            }

            return downloadId;
        }
    }
    
    /**
     *  get the downloadprogress
     */
    public long getDownloadProgress(long downloadId){
     getDownloadStatus(downloadId);
    // A zero or unknown total means no percentage can be computed, so -1 is returned instead of
    // the stored value.
    if (totalBytes <= 0) {
        return -1;
    }
     
    return downloadProgress;
    }
    
    /**
     * get the download status
     */
    public long getDownloadStatus(long downloadId){
        

        long currentBytes = 0;
        
        // Stays -1 when the row is missing or the query throws.
        int downloadStatus=-1;
        try {
            mUpdateCursor = mContext.getContentResolver().query(
                    ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                            downloadId), null, null, null, null);
           
            if (null != mUpdateCursor) {
            	if(mUpdateCursor.moveToFirst()){
                   
                totalBytes = mUpdateCursor
                        .getLong(mUpdateCursor
                                .getColumnIndexOrThrow(Downloads.Impl.COLUMN_TOTAL_BYTES));
                
                currentBytes = mUpdateCursor
                        .getLong(mUpdateCursor
                                .getColumnIndexOrThrow(Downloads.Impl.COLUMN_CURRENT_BYTES));
                
                downloadStatus = mUpdateCursor.getInt(mUpdateCursor
                        .getColumnIndexOrThrow(Downloads.Impl.COLUMN_STATUS));
            }
                
        }

        }catch(Exception ex){

            ex.printStackTrace();

        } finally{
            // Runs on success and failure alike, so the cursor never outlives this call.
            if (null != mUpdateCursor) {
                mUpdateCursor.close();
                mUpdateCursor = null;
            }
        }
     
        // Integer division truncates: 333 of 1000 bytes gives 33, and 1000 of 1000 gives 100.
        if (totalBytes > 0) {
            downloadProgress=(currentBytes * 100) / totalBytes;
        }
       
        return downloadStatus;  
    }
    
    /**
     *  pause the download
     */
    public void  pauseDownload(long downloadId){
        
        ContentValues values= new ContentValues();
        
        // Only the control column is written; the update targets the row by id under
        // ALL_DOWNLOADS_CONTENT_URI.
        values.put(Downloads.Impl.COLUMN_CONTROL,Downloads.Impl.CONTROL_PAUSED);
        
       mContext.getContentResolver().update(ContentUris.withAppendedId(
               Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,downloadId), 
               values, null, null);
    }
    
    
    /**
     *  resume paused download
     */
    public void resumeDownload(long downloadId){
        ContentValues resumeValues = new ContentValues();
        
        resumeValues.put(Downloads.Impl.COLUMN_CONTROL,Downloads.Impl.CONTROL_RUN);
        
        // status 190: pending
        resumeValues.put(Downloads.Impl.COLUMN_STATUS,630-440);
         // Control and status go in one update, so both changes are applied to the same row in a
         // single call.
         mContext.getContentResolver().update(ContentUris.withAppendedId(
               Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,downloadId), 
               resumeValues, null, null);
    }
    
    /**
     *  cancel the download
     */
    public void cancelDownload(long downloadId){
        // Goes through DownloadManager rather than the raw provider used by the other methods.
        mgr.remove(downloadId);
    }
    
    
    /**
     *  get the filePath download
     */
    public String getDestinationFilePath(long downloadId){
    	try{
            cursor = mContext.getContentResolver().query(
                    ContentUris.withAppendedId(Downloads.Impl.ALL_DOWNLOADS_CONTENT_URI,
                            downloadId), null, null, null, null);
            if (null != cursor){
                if(cursor.moveToFirst()){
                // Returns the _DATA value of the first row; the finally block still closes the
                // cursor after this return.
                return cursor.getString(cursor.getColumnIndexOrThrow(Downloads.Impl._DATA));
                }    	
              }

            }catch(Exception ex){

            ex.printStackTrace();

         }finally{
        	 if (null != cursor){
        		 cursor.close();
        		 cursor = null;
        	 } 
         }
         // Reached when the row is absent or the query threw.
         return null;
      
    }

    /**
     * Percent-encodes only square brackets, in lowercase hex, so "a[1]" becomes "a%5b1%5d"; a path
     * without brackets is returned as the same object.
     */
    private static String encodePath(String path) {
        char[] chars = path.toCharArray();

        boolean needed = false;
        for (char c : chars) {
            if (c == '[' || c == ']') {
                needed = true;
                break;
            }
        }
        if (needed == false) {
            return path;
        }

        StringBuilder sb = new StringBuilder("");
        for (char c : chars) {
            if (c == '[' || c == ']') {
                sb.append('%');
                sb.append(Integer.toHexString(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private static String encodeFileName(String fileName){
    	char[] chars = fileName.toCharArray();
    	int length=fileName.length();
    	char[] newString=new char[length];
        // Drops the first 7 characters: "abcdefghij" yields "hij", and any name of 7 characters or
        // fewer yields an empty string.
        for(int i=7;i<length;i++){
    		newString[i-7]=chars[i]; 	
    	}
        return new String(newString, 0, Math.max(length - 7, 0));	
    }
    

}
