package com.oppo.media;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * Wraps android.media.MediaPlayer and sends each call to whichever player is active, chosen by
 * isOppoCreat. When the platform player fails, it switches to an OppoMediaPlayer and replays the
 * saved data source, display, settings and lifecycle steps on it.
 */
public class MediaPlayer {
    private static String TAG = "com_oppo_media_MediaPlayer";

    public static final int MEDIA_ERROR_SERVER_DIED                     = 100;

    public static final int MEDIA_ERROR_UNKNOWN                         = 1;
   
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;    
    
    /**
     * State bits rise in lifecycle order, so checks with < and >= compare progress. IDLE is 1,
     * INITIALIZED 2, PREPARING 4, up to PLAYBACK_COMPLETE 128.
     */
    public static final int MEDIA_PLAYER_IDLE                           = 1 << 0;
    public static final int MEDIA_PLAYER_INITIALIZED                    = 1 << 1;
    public static final int MEDIA_PLAYER_PREPARING                      = 1 << 2;
    public static final int MEDIA_PLAYER_PREPARED                       = 1 << 3;
    public static final int MEDIA_PLAYER_STARTED                        = 1 << 4;
    public static final int MEDIA_PLAYER_PAUSED                         = 1 << 5;
    public static final int MEDIA_PLAYER_STOPPED                        = 1 << 6;
    public static final int MEDIA_PLAYER_PLAYBACK_COMPLETE              = 1 << 7;    
        
    // info code that makes the wrapper fall back to OppoMediaPlayer
    public static final int MEDIA_INFO_HAS_UNSUPPORT_VIDEO = 860;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnInfoListener mOnInfoListener;
    
    /**
     * True from createOppoMediaPlayer until reset() or release(). Every forwarding method uses it
     * to choose the player.
     */
    private boolean isOppoCreat = false;
    /**
     * Records whether the last prepare was asynchronous, so handleMediaPlayerError repeats the
     * same kind of prepare.
     */
    private boolean mPrepareAsync = true;
    /**
     * Set during fallback when a seek position is saved; consumed by the next start().
     */
    private boolean mNeedSeeking = false;
    
    /**
     * Source details kept only for replay on OppoMediaPlayer. Each setDataSource writes its own
     * fields and clears those that the replay would take before them.
     */
    private Uri mUri = null;
    private String mPath = null;
    private Context mContext = null;
    private FileDescriptor mfd = null;
    /**
     * Offset and length given with mfd; a length of -1 means the descriptor was given alone.
     */
    private long mOffset = 0;
    private long mLength = -1;
    
    private android.media.MediaPlayer mMediaPlayer = null;
    private OppoMediaPlayer mOppoMediaPlayer = null;
    
    private int mCurrentState;
    /**
     * -1 means unset for these three values.
     */
    private int mSeekMs = -1;
    private int mAudioSessionId = -1;
    private int mAudioStreamType = -1;
    
    /**
     * Only ever set to true by setScreenOnWhilePlaying; reset(), stop() and release() clear it.
     */
    private boolean mScreenOn = false;
    private Map<String, String> mHeaders = null;
    /**
     * Kept so the display can be attached again after a fallback.
     */
    private SurfaceHolder mSurfaceHolder = null;
    
    public MediaPlayer() {
        Log.i(TAG,"com_oppo_media_MediaPlayer is running");
        mCurrentState = MEDIA_PLAYER_IDLE;
        // The platform player is active first. OppoMediaPlayer is created only when a fallback
        // happens.
        mMediaPlayer = new android.media.MediaPlayer();
        
        mMediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(
                    android.media.MediaPlayer mp) {
                if (null != mOnPreparedListener) {
                    mOnPreparedListener.onPrepared(MediaPlayer.this);
                }
            }
        });
        
        mMediaPlayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(
                    android.media.MediaPlayer mp, int percent) {
                if (null != mOnBufferingUpdateListener) {
                    mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this,percent);
                }
            }
        });
        
        mMediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(
                    android.media.MediaPlayer mp) {
                if (null != mOnCompletionListener) {
                    mOnCompletionListener.onCompletion(MediaPlayer.this);
                }
            }
        });

        mMediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(
                    android.media.MediaPlayer mp, int what, int extra) {
                Log.e(TAG,"mMediaPlayer  OnError is running" + " what: " + what + " extra:" + extra);
                // Server died (100), -38, or an error after stop() go to the application. Every
                // other error makes the wrapper switch to OppoMediaPlayer, and the application's
                // onError is not called.
                if (what == MEDIA_ERROR_SERVER_DIED || what == -38|| MEDIA_PLAYER_STOPPED == mCurrentState) {
                    // server died, error -38 or already stopped: no fallback,
                    // pass the error on to the application.
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onError(MediaPlayer.this, what, extra);
                    }
                }
                else {
                    handleMediaPlayerError();
                }
                // Returning true marks the error as handled, so the platform player does not
                // follow it with an OnCompletionListener call.
                return true;
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (null != mOnSeekCompleteListener) {
                    mOnSeekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp,
                    int width, int height) {
                if (null != mOnVideoSizeChangedListener) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this,width, height);
                }
            }
        });  
              
        mMediaPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp,
                    int what, int extra) {
                Log.d(TAG,"mMediaPlayer  OnInfo is running: what=" + what + "  extra=" + extra);
                // Info code 860 starts the fallback and is not passed on to the application's
                // OnInfoListener.
                if (MEDIA_INFO_HAS_UNSUPPORT_VIDEO == what) {
                    handleMediaPlayerError();
                    return true;
                }
               
                if (null != mOnInfoListener) {
                    mOnInfoListener.onInfo(MediaPlayer.this, what, extra);
                }
                return true;
            }
        });  
    }
    
    /**
     * Replays the steps the wrapper had reached on a fresh or reset OppoMediaPlayer. The checks
     * below compare the saved state bit with >=. For example, a synchronously prepared player in
     * STARTED (16) gets the data source (>= 2), then prepare (>= 4), then start (only STARTED).
     * PAUSED (32) and STOPPED (64) pass the other checks but are not started.
     */
    private void handleMediaPlayerError() {
        Log.i(TAG,"handleMediaPlayerError() mCurrentState=" + mCurrentState);
        
        // This sets isOppoCreat, so the setDisplay, prepareAsync, prepare and start calls below
        // reach mOppoMediaPlayer, not the platform player.
        createOppoMediaPlayer();
        int savedState = mCurrentState;
        // Cleared here; the replayed prepareAsync, prepare and start calls each set mCurrentState
        // again as they run.
        mCurrentState = MEDIA_PLAYER_IDLE;
        
        if (savedState >= MEDIA_PLAYER_INITIALIZED) {            
            try{
                // If more than one source field is set, the order fd, path, uri decides which one
                // is replayed.
                if(null != mfd){
                    Log.d(TAG,"handleMediaPlayerError() mOppoMediaPlayer setDataSource(FileDescriptor)");
                    if (mLength >= 0) {
                        mOppoMediaPlayer.setDataSource(mfd, mOffset, mLength);
                    } else {
                        mOppoMediaPlayer.setDataSource(mfd);
                    }
                }
                else if(null != mPath){
                    Log.d(TAG,"handleMediaPlayerError() mOppoMediaPlayer setDataSource(String)");
                    mOppoMediaPlayer.setDataSource(mPath);
                }
                else if(null != mUri){
                    Log.d(TAG,"handleMediaPlayerError() mOppoMediaPlayer setDataSource(Context, Uri, Map)");
                    mOppoMediaPlayer.setDataSource(mContext, mUri, mHeaders);
                }
                else{
                    // With no saved source nothing can be replayed, so the application gets
                    // MEDIA_ERROR_UNKNOWN with extra 0 and the replay stops.
                    Log.e(TAG,"handleMediaPlayerError() mOppoMediaPlayer setDataSource null");
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
            } catch (Exception ex) {
                Log.w(TAG,"mOppoMediaPlayer setDataSource error mPath="+mPath+ " mUri=" + mUri);
                ex.printStackTrace();
                if (null != mOnErrorListener) {
                    mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            
            // Goes through setDisplay so the holder is attached to the now-active OppoMediaPlayer.
            if (null != mSurfaceHolder) {
                setDisplay(mSurfaceHolder);
            }
        }
        
        if (savedState >= MEDIA_PLAYER_PREPARING) {
            Log.e(TAG,"handleMediaPlayerError() mOppoMediaPlayer prepare mPrepareAsync=" + mPrepareAsync);
            if (mPrepareAsync) {
                try {
                    prepareAsync();
                } catch (IllegalStateException e) {
                    Log.e(TAG,"handleMediaPlayerError() prepareAsync error!");
                    e.printStackTrace();
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
            } else {
                try {
                    // With isOppoCreat true this runs mOppoMediaPlayer.prepare(). Its IOException
                    // is caught here and does not re-enter this method, because only the platform
                    // branch of prepare() calls it.
                    prepare();
                } catch (IOException e) {
                    Log.e(TAG,"handleMediaPlayerError() prepare error!");
                    e.printStackTrace();
                    if (null != mOnErrorListener) {
                        mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
            }
        }
        
        // mSeekMs is -1 unless seekTo was called since the last reset. The seek is deferred to the
        // next start(), once the new player can accept it.
        if (mSeekMs >= 0) {
            mNeedSeeking = true;
        }
        
        if (savedState == MEDIA_PLAYER_STARTED) {
            Log.v(TAG,"handleMediaPlayerError() mOppoMediaPlayer start mPrepareAsync=" + mPrepareAsync);
            // After prepareAsync the new player is not prepared yet, so start is left to the
            // caller.
            if (!mPrepareAsync) {
                start();
            }
        }
    }
    
    /**
     * Makes OppoMediaPlayer the active player. An existing instance is only reset and keeps its
     * listeners. The saved session id, stream type and screen flag are copied only when a new
     * instance is built here.
     */
    private void createOppoMediaPlayer() {
        if (mMediaPlayer != null ) {
            // The platform player is reset, not released, because reset() of the wrapper switches
            // back to it.
            mMediaPlayer.reset();
        }
        isOppoCreat = true;
        if (null != mOppoMediaPlayer) {
            mOppoMediaPlayer.reset();
            return;
        }
        mOppoMediaPlayer = new OppoMediaPlayer();

        // -1 means the application never set a value; only values >= 0 are copied.
        if (mAudioSessionId >= 0) {
            mOppoMediaPlayer.setAudioSessionId(mAudioSessionId);
        }
        
        if (mAudioStreamType >= 0) {
            mOppoMediaPlayer.setAudioStreamType(mAudioStreamType);
        }
        
        if (mScreenOn) {
            mOppoMediaPlayer.setScreenOnWhilePlaying(true);
        }
        
        mOppoMediaPlayer.setOnPreparedListener(new OppoMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(
                    OppoMediaPlayer mp) {
                if (null != mOnPreparedListener) {
                    mOnPreparedListener.onPrepared(MediaPlayer.this);
                }
            }
        });
        
        mOppoMediaPlayer.setOnBufferingUpdateListener(new OppoMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(OppoMediaPlayer mp, int percent) {
                if (null != mOnBufferingUpdateListener) {
                    mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this,percent);
                }
            }
        });
        
        mOppoMediaPlayer.setOnCompletionListener(new OppoMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(OppoMediaPlayer mp) {
                if (null != mOnCompletionListener) {
                    mOnCompletionListener.onCompletion(MediaPlayer.this);
                }
            }
        });

        // Errors from OppoMediaPlayer always go to the application; there is no further fallback.
        mOppoMediaPlayer.setOnErrorListener(new OppoMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(OppoMediaPlayer mp, int what, int extra) {
                Log.e(TAG,"mOppoMediaPlayer OnError is running");
                if (null != mOnErrorListener) {
                    // when a apk set this error listener, it will handle error. For example, closing a dialog.
                    mOnErrorListener.onError(MediaPlayer.this, what, extra);
                }
                return true;
            }
        });

        mOppoMediaPlayer.setOnSeekCompleteListener(new OppoMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(OppoMediaPlayer mp) {
                if (null != mOnSeekCompleteListener) {
                    mOnSeekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });

        mOppoMediaPlayer.setOnVideoSizeChangedListener(new OppoMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(OppoMediaPlayer mp,
                    int width, int height) {
                if (null != mOnVideoSizeChangedListener) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
                }
            }
        });  
        
        mOppoMediaPlayer.setOnInfoListener(new OppoMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(OppoMediaPlayer mp, int what, int extra) {
                if (null != mOnInfoListener) {
                    mOnInfoListener.onInfo(MediaPlayer.this, what, extra);
                }
                return true;
            }
        });
    }
    
    public void setVolume(float leftVolume, float rightVolume){
        Log.i(TAG,"setVolume() isOppoCreat=" + isOppoCreat + " leftVolume=" + leftVolume + " rightVolume"+ rightVolume) ;
        if (isOppoCreat) {
            mOppoMediaPlayer.setVolume(leftVolume, rightVolume);
        }
        else {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }
    
    /**
    * Sets the audio session ID.
    *
    * @param sessionId the audio session ID.
    * The audio session ID is a system wide unique identifier for the audio stream played by
    * this MediaPlayer instance.
    * The primary use of the audio session ID  is to associate audio effects to a particular
    * instance of MediaPlayer: if a sessionId is attached to an auxiliary effect upon creation,
    * all audio streams associated to the sessionId will be sent to the effect.
    * @throws IllegalStateException if it is called in an invalid state
    * @throws IllegalArgumentException if the sessionId is invalid.
    */
    public void setAudioSessionId(int sessionId)
            throws IllegalArgumentException, IllegalStateException{
        Log.i(TAG,"setAudioSessionId() isOppoCreat=" + isOppoCreat + " sessionId=" + sessionId) ;
        // Saved so a later OppoMediaPlayer gets the same session.
        mAudioSessionId = sessionId;
        if (isOppoCreat) {
            mOppoMediaPlayer.setAudioSessionId(sessionId);
        }
        else {
            mMediaPlayer.setAudioSessionId(sessionId);
        }
    }
    
    /**
    * Returns the audio session ID.
    *
    * @return the audio session ID of the active player. {@see #setAudioSessionId(int)}
    */
    public int getAudioSessionId(){
        Log.i(TAG,"getAudioSessionId() isOppoCreat=" + isOppoCreat);
        if (isOppoCreat) {
            // Refreshes the saved id from the active player. An id read here from the platform
            // player is carried over if a fallback happens later.
            mAudioSessionId = mOppoMediaPlayer.getAudioSessionId();
        }
        else {
            mAudioSessionId = mMediaPlayer.getAudioSessionId();
        }
        return mAudioSessionId;
    }  
    
    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    public interface OnInfoListener
    {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp      the MediaPlayer the info pertains to.
         * @param what    the type of info or warning.
         * @param extra an extra code, specific to the info. Typically
         * implementation dependant.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked when an error
     * has happened.
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp      the MediaPlayer the error pertains to.
         * @param what    the type of error that has occurred:
         * <ul>
         * <li>{@link #MEDIA_ERROR_UNKNOWN}
         * <li>{@link #MEDIA_ERROR_SERVER_DIED}
         * </ul>
         * @param extra an extra code, specific to the error. Typically
         * implementation dependant.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(MediaPlayer mp, int what, int extra);
    }
    
    /**
     * Interface definition of a callback to be invoked indicating
     * the size of the video changes.
     */
    public interface OnVideoSizeChangedListener
    {
        /**
         * Called to indicate the video size
         *
         * @param mp      the MediaPlayer associated with this callback
         * @param width   the width of the video
         * @param height  the height of the video
         */
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }
    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource being streamed over the network.
     */
    public interface OnBufferingUpdateListener
    {
        /**
         * Called to update status in buffering a media stream received through progressive HTTP download.
         * The received buffering percentage indicates how much of the content has been buffered or played.
         * For example a buffering update of 80 percent when half the content
         * has already been played indicates that the next 30 percent of the
         * content to play has been buffered.
         *
         * @param mp      the MediaPlayer the update pertains to
         * @param percent the percentage (0-100) of the content
         *                that has been buffered or played thus far
         */
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    public interface OnCompletionListener
    {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         * @param mp the MediaPlayer that reached the end of the file
         */
        void onCompletion(MediaPlayer mp);

    }

    /**
     * Interface used to get a seek completion notification
     */
    public interface OnSeekCompleteListener
    {
        public void onSeekComplete(MediaPlayer mp);
    }
    
    /**
     * Interface definition for a callback to be invoked when the
     * MediaPlayer is ready for playback.
     */
    public interface OnPreparedListener
    {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(MediaPlayer mp);
    }
    
    /**
     * A class similar to android.media.MediaPlayer.TrackInfo
     */
    static public class TrackInfo implements Parcelable {
        /**
         * Gets the track type.
         * @return TrackType which indicates if the track is video, audio, timed text.
         */
        public int getTrackType(){
            return mTrackType;
        }

        /**
         * Gets the language code of the track.
         * @return the language code of the track.
         */
        public String getLanguage(){
            return mLanguage;
        }

        final int mTrackType;
        final String mLanguage;

        /**
         * Reads fields in the same order writeToParcel writes them, an int and then a string. Both
         * must change together.
         */
        TrackInfo(Parcel in) {
            mTrackType = in.readInt();
            mLanguage = in.readString();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mTrackType);
            dest.writeString(mLanguage);
        }

        static final Parcelable.Creator<TrackInfo> CREATOR
            = new Parcelable.Creator<TrackInfo>() {
                public TrackInfo createFromParcel(Parcel in) {
                    return new TrackInfo(in);
                }

                public TrackInfo[] newArray(int size) {
                    return new TrackInfo[size];
                }
            };
        
        /**
         * MEDIA_TRACK_TYPE_VIDEO is a video track
         */
        public final static int MEDIA_TRACK_TYPE_VIDEO = 1;

        /**
         * MEDIA_TRACK_TYPE_AUDIO is an Audio track
         */
        public final static int MEDIA_TRACK_TYPE_AUDIO = 2;

        /**
         * MEDIA_TRACK_TYPE_TIMEDTEXT is a text track
         */
        public final static int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

        /**
         * MEDIA_TRACK_TYPE_UNKNOWN is an unknown track.
         */
        public final static int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    }
    
    /**
     * Returns the track information of the active player, copied into
     * this class's TrackInfo objects.
     */
    public TrackInfo[] getTrackInfo()
            throws IllegalStateException {
        TrackInfo[] trackInfo;
        // One Parcel is reused for every track. Rewinding to 0 before each write and each read
        // means every TrackInfo reads only the pair just written. A player with no tracks gives an
        // empty array.
        Parcel parcel = Parcel.obtain();
        if (isOppoCreat) {
            OppoMediaPlayer.TrackInfo[] tracks = mOppoMediaPlayer.getTrackInfo();
            trackInfo = new TrackInfo[tracks.length];
            for (int i = 0; i < tracks.length; i++) {
                parcel.setDataPosition(0);
                parcel.writeInt(tracks[i].getTrackType());
                parcel.writeString(tracks[i].getLanguage());
                parcel.setDataPosition(0);
                trackInfo[i] = new TrackInfo(parcel);
            }
        }
        else {
            android.media.MediaPlayer.TrackInfo[] tracks = mMediaPlayer.getTrackInfo();
            trackInfo = new TrackInfo[tracks.length];
            for (int i = 0; i < tracks.length; i++) {
                parcel.setDataPosition(0);
                parcel.writeInt(tracks[i].getTrackType());
                parcel.writeString(tracks[i].getLanguage());
                parcel.setDataPosition(0);
                trackInfo[i] = new TrackInfo(parcel);
            }
        }
        parcel.recycle();
        return trackInfo;
    }
    
    public void selectTrack(int index)
            throws IllegalStateException {
        if (isOppoCreat) {
            mOppoMediaPlayer.selectTrack(index);
        }
        else {
            mMediaPlayer.selectTrack(index);
        }    
    }

    public void deselectTrack(int index)
            throws IllegalStateException {
        if (isOppoCreat) {
            mOppoMediaPlayer.deselectTrack(index);
        }
        else {
            mMediaPlayer.deselectTrack(index);
        }
    }

    /**
    * Resets the MediaPlayer to its uninitialized state. After calling
    * this method, you will have to initialize it again by setting the
    * data source and calling prepare().
    */
    public void reset() {
        Log.i(TAG,"reset() isOppoCreat=" + isOppoCreat);
        // Switches calls back to the platform player. mOppoMediaPlayer is kept, so a later
        // fallback reuses it after a reset.
        mSeekMs = -1;
        mCurrentState = MEDIA_PLAYER_IDLE;
        if (isOppoCreat) {
            mOppoMediaPlayer.reset();
            isOppoCreat = false;
        }
        else {
            mMediaPlayer.reset();
        }
        mScreenOn = false;
    }

    /**
    * Stops playback after playback has been started or paused.
    *
    * @throws IllegalStateException if the internal player engine has not been
    * initialized.
    */
    public void stop()
            throws IllegalStateException {
        Log.i(TAG,"stop() isOppoCreat=" + isOppoCreat);
        // STOPPED makes later platform errors go to the application instead of starting a fallback
        // (see the OnErrorListener above).
        mCurrentState = MEDIA_PLAYER_STOPPED;
        if (isOppoCreat) {
            mOppoMediaPlayer.stop();
        }
        else {
            mMediaPlayer.stop();
        }
        mScreenOn = false;
    }

    /**
    * Releases resources associated with this MediaPlayer object.
    * It is considered good practice to call this method when you're
    * done using the MediaPlayer. In particular, whenever an Activity
    * of an application is paused (its onPause() method is called),
    * or stopped (its onStop() method is called), this method should be
    * invoked to release the MediaPlayer object, unless the application
    * has a special need to keep the object around. In addition to
    * unnecessary resources (such as memory and instances of codecs)
    * being held, failure to call this method immediately if a
    * MediaPlayer object is no longer needed may also lead to
    * continuous battery consumption for mobile devices, and playback
    * failure for other applications if no multiple instances of the
    * same codec are supported on a device. Even if multiple instances
    * of the same codec are supported, some performance degradation
    * may be expected when unnecessary multiple instances are used
    * at the same time.
    */
    public void release() {
        Log.i(TAG,"release() isOppoCreat=" + isOppoCreat);
        // Both players are released and set to null. After this every forwarding method
        // dereferences a null player, so the object must not be used again.
        mCurrentState = MEDIA_PLAYER_IDLE;
        if(null != mOppoMediaPlayer){
           mOppoMediaPlayer.release();
           mOppoMediaPlayer = null;
        }

        if(null != mMediaPlayer){
           mMediaPlayer.release();
           mMediaPlayer = null;
        }
        isOppoCreat = false;
        mAudioSessionId = -1;
        mAudioStreamType = -1;
        mScreenOn = false;
    }

    /**
    * Sets the data source as a content Uri.
    *
    * @param context the Context to use when resolving the Uri
    * @param uri the Content URI of the data you want to play
    * @throws IllegalStateException if it is called in an invalid state
    */
    public void setDataSource(Context context, Uri uri)
        throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        Log.i(TAG,"setDataSource(Context, Uri) isOppoCreat=" + isOppoCreat);
        mContext = context;
        mUri = uri;
        mHeaders = null;
        mfd = null;
        mPath = null;
        // IOException or IllegalArgumentException from the platform player moves the source to
        // OppoMediaPlayer. Exceptions from that second attempt, and any other exception from the
        // platform player, reach the caller.
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(context, uri);
        }catch(IOException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(context, uri);
        }catch(IllegalArgumentException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(context, uri);
        }
    }

    /**
    * Sets the data source as a content Uri.
    *
    * @param context the Context to use when resolving the Uri
    * @param uri the Content URI of the data you want to play
    * @param headers the headers to be sent together with the request for the data
    * @throws IllegalStateException if it is called in an invalid state
    */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
        throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        Log.i(TAG,"setDataSource(Context, Uri, Map) isOppoCreat=" + isOppoCreat);
        mContext = context;
        mUri = uri;
        // Headers are kept with the Uri because the fallback replays the three-argument form.
        mHeaders = headers;
        mfd = null;
        mPath = null;
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(context, uri, headers);
        }catch(IOException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(context, uri, headers);
        }catch(IllegalArgumentException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(context, uri, headers);
        }
    }

    /**
    * Sets the data source (file-path or http URL) to use.
    *
    * @param path the path of the file, or the http URL
    * @throws IllegalStateException if it is called in an invalid state
    *
    * <p>When <code>path</code> refers to a local file, the file may actually be opened by a
    * process other than the calling application.  This implies that the pathname
    * should be an absolute path (as any other process runs with unspecified current working
    * directory), and that the pathname should reference a world-readable file.
    * As an alternative, the application could first open the file for reading,
    * and then use the file descriptor form {@link #setDataSource(FileDescriptor)}.
    */
    public void setDataSource(String path)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        Log.i(TAG,"setDataSource(String) isOppoCreat=" + isOppoCreat);
        // Same fallback rule as the Uri forms: only IOException and IllegalArgumentException
        // switch players.
        mPath = path;
        mfd = null;
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(path);
        }catch(IOException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(path);
        }catch(IllegalArgumentException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(path);
        }
    }

    /**
    * <p>Sets the data source (FileDescriptor) to use.  It is the caller's responsibility
    * to close the file descriptor. It is safe to do so as soon as this call returns.
    *
    * @param fd the FileDescriptor for the file you want to play
    * @throws IllegalStateException if it is called in an invalid state
    */
    public void setDataSource(FileDescriptor fd)
        throws IllegalArgumentException, IllegalStateException,IOException {
        Log.i(TAG,"setDataSource(FileDescriptor) isOppoCreat=" + isOppoCreat);
        // The descriptor is replayed if a later fallback happens, so it must still be open at that
        // point.
        mfd = fd;
        mLength = -1;
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(fd);
        }catch(IOException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(fd);
        }catch(IllegalArgumentException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(fd);
        }
    }

    /**
    * <p>Sets the data source (FileDescriptor) to use.  The FileDescriptor must be
    * seekable (N.B. a LocalSocket is not seekable). It is the caller's responsibility
    * to close the file descriptor. It is safe to do so as soon as this call returns.
    *
    * @param fd the FileDescriptor for the file you want to play
    * @param offset the offset into the file where the data to be played starts, in bytes
    * @param length the length in bytes of the data to be played
    * @throws IllegalStateException if it is called in an invalid state
    */
    public void setDataSource(FileDescriptor fd, long offset, long length)
        throws IllegalArgumentException, IllegalStateException, IOException {
        Log.i(TAG,"setDataSource(FileDescriptor, long, long) isOppoCreat=" + isOppoCreat);
        // Offset and length are saved with fd, so a fallback replays the same part of the file.
        mfd = fd;
        mOffset = offset;
        mLength = length;
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(fd, offset, length);
        }catch(IOException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(fd, offset, length);
        }catch(IllegalArgumentException e) {
            createOppoMediaPlayer();
            mOppoMediaPlayer.setDataSource(fd, offset, length);
        }
    }

    public void setDisplay(SurfaceHolder sh){
        Log.i(TAG,"setDisplay() isOppoCreat=" + isOppoCreat);
        // Saved before forwarding so handleMediaPlayerError can attach it to OppoMediaPlayer.
        mSurfaceHolder = sh;
        if (isOppoCreat) {
            mOppoMediaPlayer.setDisplay(sh);
        }
        else {
            mMediaPlayer.setDisplay(sh);
        }
    }
    
    public void setAudioStreamType(int streamtype){
        // Saved so a new OppoMediaPlayer gets the same stream type.
        mAudioStreamType = streamtype;
        if (isOppoCreat) {
            mOppoMediaPlayer.setAudioStreamType(streamtype);
        }
        else {
            mMediaPlayer.setAudioStreamType(streamtype);
        }
    }
    
    /**
    * Sets the player to be looping or non-looping.
    *
    * @param looping whether to loop or not
    * @throws IllegalStateException if the internal player engine has not been
    * initialized.
    */
    public void setLooping(boolean looping){
        if (isOppoCreat) {
            mOppoMediaPlayer.setLooping(looping);
        }
        else {
            mMediaPlayer.setLooping(looping);
        }
    }
    
    /**
    * Checks whether the MediaPlayer is looping or non-looping.
    *
    * @return true if the MediaPlayer is currently looping, false otherwise
    */
    public boolean isLooping(){
        if (isOppoCreat) {
            return mOppoMediaPlayer.isLooping();
        }
        else {
            return mMediaPlayer.isLooping();
        }
    }
    
    /**
    * Control whether we should use the attached SurfaceHolder to keep the
    * screen on while video playback is occurring.  This is the preferred
    * method over {@link #setWakeMode} where possible, since it doesn't
    * require that the application have permission for low-level wake lock
    * access.
    * 
    * @param screenOn Supply true to keep the screen on, false to allow it
    * to turn off.
    */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        Log.i(TAG,"setScreenOnWhilePlaying() isOppoCreat=" + isOppoCreat + " screenOn="+ screenOn) ;
        if (isOppoCreat) {
            mOppoMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
        else {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
        // Only true is remembered; false leaves mScreenOn unchanged until reset(), stop() or
        // release() clears it.
        if (screenOn) {
            mScreenOn = true;
        }
    }

    public void prepareAsync()
            throws IllegalStateException {
        Log.i(TAG,"prepareAsync() isOppoCreat=" + isOppoCreat);
        // Mode and state are set before the call, so a fallback started by an async error repeats
        // prepareAsync.
        mPrepareAsync = true;
        mCurrentState = MEDIA_PLAYER_PREPARING;
        if (isOppoCreat) {
            mOppoMediaPlayer.prepareAsync();
        }
        else {
            mMediaPlayer.prepareAsync();
        }
    }

    /**
    * Prepares the player for playback, synchronously. After setting the datasource and the display
    * surface, you need to either call prepare() or prepareAsync(). For streams, you should call
    * prepareAsync(), which returns immediately, rather than blocking until enough data has been
    * buffered.
    *
    * @throws IllegalStateException if it is called in an invalid state
    * @throws IOException if prepare failed.
    */
    public void prepare()
            throws IOException, IllegalStateException {
        Log.i(TAG,"prepare() isOppoCreat=" + isOppoCreat);
        // An IOException from the platform player is not thrown to the caller. It starts a
        // fallback that prepares OppoMediaPlayer synchronously, because mPrepareAsync is false and
        // the state is PREPARING. An IOException from OppoMediaPlayer.prepare() does reach the
        // caller.
        mPrepareAsync = false;
        mCurrentState = MEDIA_PLAYER_PREPARING;
        if (isOppoCreat) {
            mOppoMediaPlayer.prepare();
        }else {
            try {
                mMediaPlayer.prepare();
            } catch (IOException e) { 
                e.printStackTrace();
                handleMediaPlayerError();
            }
        }
    }

    /**
    * Returns the width of the video.
    *
    * @return the width of the video, or 0 if there is no video,
    * no display surface was set, or the width has not been determined
    * yet. The OnVideoSizeChangedListener can be registered via
    * {@link #setOnVideoSizeChangedListener}
    * to provide a notification when the width is available.
    */
    public int getVideoWidth(){
        Log.i(TAG,"getVideoWidth() isOppoCreat=" + isOppoCreat);
        if (isOppoCreat) {
            return mOppoMediaPlayer.getVideoWidth();
        }
        else {
            return mMediaPlayer.getVideoWidth();
        }
    }

    /**
    * Returns the height of the video.
    *
    * @return the height of the video, or 0 if there is no video,
    * no display surface was set, or the height has not been determined
    * yet. The OnVideoSizeChangedListener can be registered via
    * {@link #setOnVideoSizeChangedListener}
    * to provide a notification when the height is available.
    */
    public int getVideoHeight(){
        Log.i(TAG,"getVideoHeight() isOppoCreat=" + isOppoCreat);
        if (isOppoCreat) {
            return mOppoMediaPlayer.getVideoHeight();
        }
        else {
            return mMediaPlayer.getVideoHeight();
        }
    }

    /**
    * Checks whether the MediaPlayer is playing.
    *
    * @return true if currently playing, false otherwise
    */
    public boolean isPlaying(){
        if (isOppoCreat) {
            return mOppoMediaPlayer.isPlaying();
        }
        else {
            return mMediaPlayer.isPlaying();
        }
    }

    /**
    * Starts or resumes playback. If playback had previously been paused,
    * playback will continue from where it was paused. If playback had
    * been stopped, or never started before, playback will start at the
    * beginning.
    *
    * @throws IllegalStateException if it is called in an invalid state
    */
    public void start()
            throws IllegalStateException {
        Log.i(TAG,"start() isOppoCreat=" + isOppoCreat);
        mCurrentState = MEDIA_PLAYER_STARTED;
        if (isOppoCreat) {
            // The deferred seek runs on OppoMediaPlayer before it starts. seekTo stores the
            // position again, so both fields are cleared after it.
            if (mNeedSeeking) {
                Log.v(TAG,"mOppoMediaPlayer start seekTo: " + mSeekMs);
                // restore the seek position from before the switch to OppoMediaPlayer
                seekTo(mSeekMs);
                mNeedSeeking = false;
                mSeekMs = -1;
            }
            
            mOppoMediaPlayer.start();
        }
        else {
            mMediaPlayer.start();
        }
    }

    /**
    * Pauses playback. Call start() to resume.
    *
    * @throws IllegalStateException if the internal player engine has not been
    * initialized.
    */
    public void pause()
        throws IllegalStateException {
        Log.i(TAG,"pause() isOppoCreat=" + isOppoCreat);
        mCurrentState = MEDIA_PLAYER_PAUSED;
        if (isOppoCreat) {
            mOppoMediaPlayer.pause();
        }
        else {
            mMediaPlayer.pause();
        }
    }

    /**
    * Gets the duration of the file.
    *
    * @return the duration in milliseconds, or -1 if no data source has been set.
    */
    public int getDuration(){
        int ret = 0;
        // Only IDLE (1) is below INITIALIZED (2), so -1 is returned just before a data source is
        // set or after reset() or release(). A stopped player (64) is still asked.
        if(mCurrentState < MEDIA_PLAYER_INITIALIZED){ 
        // no data source set yet
            return -1;
        }
        if (isOppoCreat) {
            ret = mOppoMediaPlayer.getDuration();
        }
        else {
            ret = mMediaPlayer.getDuration();
        }
        return ret;
    }

    /**
    * Gets the current playback position.
    *
    * @return the current position in milliseconds
    */
    public int getCurrentPosition(){
        int ret = 0;
            // Same check as getDuration, but 0 is returned instead of -1.
            if(mCurrentState < MEDIA_PLAYER_INITIALIZED){ 
            // no data source set yet
                return 0;
            }

        if (isOppoCreat) {
            ret = mOppoMediaPlayer.getCurrentPosition();
        }
        else {
            ret = mMediaPlayer.getCurrentPosition();
        }
        return ret;
    }

    /**
    * Seeks to specified time position.
    *
    * @param msec the offset in milliseconds from the start to seek to
    * @throws IllegalStateException if the internal player engine has not been
    * initialized
    */
    public void seekTo(int msec)
        throws IllegalStateException {
        Log.i(TAG,"seekTo() isOppoCreat=" + isOppoCreat + " msec=" + msec);
        // Kept until reset() or the deferred seek in start(), so a fallback can restore the
        // position.
        mSeekMs = msec;
        if (isOppoCreat) {
            mOppoMediaPlayer.seekTo(msec);
        }
        else {
            mMediaPlayer.seekTo(msec);
        }
    }
    
    /**
    * Sets the wake lock for the MediaPlayer, WAKE_LOCK permission is need.
    *
    * @param mode the power/wake mode to set
    * @see android.os.PowerManager
    */
    public void setWakeMode(Context context, int mode){
        Log.i(TAG,"setWakeMode() isOppoCreat=" + isOppoCreat + " mode=" + mode);
        if (isOppoCreat) {
            mOppoMediaPlayer.setWakeMode(context, mode);
        }
        else {
            mMediaPlayer.setWakeMode(context, mode);
        }
    }

    /**
    * Register a callback to be invoked when the media file
    * is loaded and ready to go.
    *
    * @param listener the callback that will be run
    */
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        // The internal listeners read these fields when each event fires, so a new listener
        // applies to either player without registering it again.
        mOnPreparedListener = listener;
    }

    /**
    * Register a callback to be invoked when the end of a media file
    * has been reached during playback.
    *
    * @param listener the callback that will be run
    */
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    /**
    * Register a callback to be invoked when the status of a network
    * stream's buffer has changed.
    *
    * @param listener the callback that will be run.
    */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        mOnBufferingUpdateListener = listener;
    }

    /**
    * Register a callback to be invoked when a seek operation has been
    * completed.
    *
    * @param listener the callback that will be run
    */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        mOnSeekCompleteListener = listener;
    }

    /**
    * Register a callback to be invoked when the video size is
    * known or updated.
    *
    * @param listener the callback that will be run
    */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        mOnVideoSizeChangedListener = listener;
    }

    /**
    * Register a callback to be invoked when an error has happened
    * during an asynchronous operation.
    *
    * @param listener the callback that will be run
    */
    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }
    
    /**
    * Register a callback to be invoked when an info/warning is available.
    *
    * @param listener the callback that will be run
    */
    public void setOnInfoListener(OnInfoListener listener)
    {
        mOnInfoListener = listener;
    }
}
