/*
 * Plays a single track of a CUE sheet through the platform media player as if that track were the
 * whole file. setDataSource resolves the source to a path, and a path ending in .cue is parsed
 * into mCueSheet and turns on CUE mode. openCueTrack then loads the track's audio file and records
 * its absolute start and end in milliseconds. In CUE mode, position, duration and seek are shifted
 * into track-relative time. A 300 ms poll on mHandler pauses playback once the end is passed and
 * reports the finished index to the listener. The intended order is setDataSource, openCueTrack,
 * then start.
 */
package com.oppo.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * 支持 CUE 文件的媒体播放器
 */
public class OppoCueMediaPlayer extends android.media.MediaPlayer {

    private static final String TAG = "OppoCueMediaPlayer";

    /**
     * Told, on mHandler's thread, which track index finished; release() drops it.
     */
    private OnCueTrackEndListener mCueTrackEndListener = null;

    private static final String CUE_SUFFIX = ".cue";

    /**
     * Set only by checkCueSheet for a .cue path and cleared by resetCueInfo; it switches position,
     * duration, seek and polling into track-relative mode.
     */
    private boolean mbCue = false;
    private OppoCueParser mCueParser = new OppoCueParser();
    private OppoCueSheet mCueSheet = new OppoCueSheet();
    /**
     * Track index and absolute start and end positions in milliseconds within the audio file; all
     * stay -1 until openCueTrack runs.
     */
    private int mCurTrackIndex = -1;
    /**
     * Path of the audio file currently loaded into the player, compared in openCueTrack so tracks
     * sharing one file skip the reload.
     */
    private String mCurTrackFilePath = null;
    private int mCurTrackStartPos = -1;
    private int mCurTrackEndPos = -1;

    private static final int MSG_CHECK_POS = 0;
    private static final int MSG_CUE_TRACK_END = 1;

    /**
     * Poll interval in milliseconds, which sets how far past the track end playback can run before
     * it is paused.
     */
    private static final int DELAY_CHECK_POS = 300;

    /**
     * Created with no looper argument, so it runs on the thread that constructed the player, and
     * that thread must have a looper.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
            // 检查当前播放位置
            case MSG_CHECK_POS:

                // The poll reschedules itself on every branch except the end case, so it runs
                // until pause, stop, reset or release removes it.
                if (mbCue && isPlaying()) {

                    // 如果超过当前 track 的结束位置,自动暂停
                    if (OppoCueMediaPlayer.super.getCurrentPosition() > mCurTrackEndPos) {

                        // The overridden pause() also removes pending polls, so polling stays
                        // stopped until start() is called again.
                        pause();
                        // The listener runs from a separate message, after the pause has taken
                        // effect.
                        mHandler.sendEmptyMessage(MSG_CUE_TRACK_END);

                    } else {

                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_POS,
                                DELAY_CHECK_POS);
                    }
                } else {

                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_POS,
                            DELAY_CHECK_POS);
                }
                break;
            // 发送 cue track play end 消息
            case MSG_CUE_TRACK_END:

                if (mCueTrackEndListener != null) {

                    mCueTrackEndListener.onCueTrackEnd(
                            OppoCueMediaPlayer.this, mCurTrackIndex);
                }
                break;
            }
        }
    };

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {

        // Done first so an earlier sheet and track positions cannot carry over into the new
        // source.
        resetCueInfo();

        String filePath = null;

        if (uri != null) {

            if (uri.toString().startsWith("content://")) {

                if (context != null) {

                    // Asks the provider for the file path column, and the cursor is closed once
                    // that single value has been read.
                    Cursor c = context.getContentResolver().query(uri,
                            new String[] { "_data" }, null, null, null);

                    if (c != null) {

                        if (c.getCount() > 0) {

                            c.moveToFirst();
                            filePath = c.getString(0);
                        }

                        c.close();
                        c = null;
                    }
                }

                if (filePath == null) {

                    // No file path behind it: the platform opens the Uri itself.
                    super.setDataSource(context, uri);
                }
            } else if (uri.toString().startsWith("file://")) {

                filePath = uri.getPath();

            } else {

                super.setDataSource(context, uri);
            }
        }

        // A null URI leaves the player with no data source and throws nothing here.
        if (filePath != null) {

            checkCueSheet(filePath);
        }
    }

    @Override
    public void setDataSource(String path) throws IOException,
            IllegalArgumentException, IllegalStateException {

        resetCueInfo();

        checkCueSheet(path);
    }

    @Override
    public void start() throws IllegalStateException {

        // Polling is started only in CUE mode, and before playback begins.
        if (mbCue) {
            mHandler.sendEmptyMessage(MSG_CHECK_POS);
        }

        super.start();
    }

    @Override
    public void pause() throws IllegalStateException {

        // Pause, stop, reset and release all remove the pending poll so no track-end check runs
        // while the player is idle or gone.
        mHandler.removeMessages(MSG_CHECK_POS);
        super.pause();
    }

    @Override
    public void stop() throws IllegalStateException {

        mHandler.removeMessages(MSG_CHECK_POS);
        super.stop();
    }

    @Override
    public void reset() {

        // Clears the track positions and loaded file path but keeps mbCue and the sheet, which
        // only the next setDataSource resets.
        mHandler.removeMessages(MSG_CHECK_POS);
        mCurTrackIndex = -1;
        mCurTrackFilePath = null;
        mCurTrackStartPos = -1;
        mCurTrackEndPos = -1;
        super.reset();
    }

    @Override
    public void release() {

        mHandler.removeMessages(MSG_CHECK_POS);
        mCueTrackEndListener = null;
        super.release();
    }

    @Override
    public int getCurrentPosition() {

        if (mbCue) {

            // Example: an absolute position of 200000 in a track starting at 180000 reports 20000.
            return super.getCurrentPosition() - mCurTrackStartPos;

        } else {

            return super.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {

        // Example: a track from 180000 to 420000 reports a duration of 240000.
        if (mbCue) {

            // The end is the next track's start, or the file duration for the last track of
            // the sheet or of its file.
            return mCurTrackEndPos - mCurTrackStartPos;

        } else {

            return super.getDuration();
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {

        // With that track, seekTo(-5) goes to 180000 and seekTo(300000) is clamped to 240000 and
        // then goes to 420000.
        if (mbCue) {

            if (msec < 0) {

                msec = 0;

            } else if (msec > getDuration()) {

                msec = getDuration();
            }

            msec += mCurTrackStartPos;
        }

        super.seekTo(msec);
    }

    /**
     * 当前设置的是否CUE文件？
     * 
     * @return 是否为CUE文件
     */
    public boolean isCue() {

        return mbCue;
    }

    /**
     * 获取当前的 track index。<br><br>
     * 此方法必须在<b><i>setDataSource()</i></b>成功后才能调用！
     * 
     * @return 当前的 track index，尚未打开 track 时为 -1
     */
    public int getCurCueTrackIndex() {

        return mCurTrackIndex;
    }

    /**
     * 获取当前的 CUE 信息<br><br>
     * 此方法必须在<b><i>setDataSource()</i></b>成功后才能调用！
     * 
     * @return 当前的 CUE 信息
     */
    public OppoCueSheet getCueSheet() {

        return mCueSheet;
    }

    /**
     * 打开当前 CUE 中的 track。<br><br>
     * 此方法必须在<b><i>setDataSource()</i></b>成功后才能调用！
     * 
     * @param index
     *            Track index
     * @throws IOException
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    public void openCueTrack(int index) throws IllegalArgumentException,
            IllegalStateException, IOException {

        Log.d(TAG, "openCueTrack, index=" + index);

        // An out-of-range index yields null, so the call logs and returns with every field of the
        // player unchanged.
        OppoCueTrack track = mCueSheet.getCueTrack(index);

        if (track == null) {

            Log.e(TAG, "openCueTrack, get track failed! track is null.");

            return;
        }

        // The index is recorded before the audio file is loaded, so it already changes if the load
        // below throws.
        mCurTrackIndex = index;

        String trackFilePath = track.getFilePath();

        // 当前 track 对应文件与之前的不同
        if (mCurTrackFilePath == null
                || !mCurTrackFilePath.equals(trackFilePath)) {

            mCurTrackFilePath = trackFilePath;

            // The platform methods are used directly: the overridden reset() would wipe the track
            // fields, and the overridden setDataSource() would clear the sheet and check the path
            // again. prepare() blocks until the file is ready.
            super.reset();
            super.setDataSource(mCurTrackFilePath);
            super.prepare();

            Log.d(TAG, "openCueTrack, prepared! mCurTrackFilePath="
                    + mCurTrackFilePath);
        }

        // 当前 cue track 的 start
        mCurTrackStartPos = track.getStartPos();

        // Short-circuit evaluation skips getCueTrack(index + 1) for the last track, which would
        // return null. Example: with tracks 0 and 1 in a.flac and track 2 in b.flac, track 1 ends
        // at a.flac's duration and track 0 ends where track 1 starts.
        if (index == mCueSheet.getCueTrackCount() - 1 || !trackFilePath.equals(
                mCueSheet.getCueTrack(index + 1).getFilePath())) {

            // The last track of the sheet or of its file ends with the file. super.getDuration()
            // gives the whole file; this.getDuration() would return a track length in CUE mode.
            mCurTrackEndPos = super.getDuration();

        } else {

            mCurTrackEndPos = mCueSheet.getCueTrack(mCurTrackIndex + 1)
                    .getStartPos();
        }

        Log.d(TAG, String.format("openCueTrack, mCurTrackStartPos=%s, "
                + "mCurTrackEndPos=%s", mCurTrackStartPos, mCurTrackEndPos));

        // 定位到最新track的起始处
        super.seekTo(mCurTrackStartPos);
    }

    /**
     * 注册 cue track 播放结束侦听器
     * 
     * @param listener
     */
    public void setOnCueTrackEndListener(OnCueTrackEndListener listener) {

        mCueTrackEndListener = listener;
    }

    /**
     * Clears the sheet object in place, so a sheet obtained earlier from getCueSheet() is emptied
     * too.
     */
    private void resetCueInfo() {

        mbCue = false;

        mCueSheet.clear();
        mCurTrackIndex = -1;

        mCurTrackStartPos = -1;
        mCurTrackEndPos = -1;
    }

    private void checkCueSheet(String path) throws IllegalArgumentException,
            IllegalStateException, IOException {

        Log.d(TAG, "checkCueSheet path=" + path);

        if (path != null) {

            // The suffix is taken from the last dot and lowercased, so "/music/Album.CUE" enables
            // CUE mode while "/music/a.cue.bak" does not.
            int index = path.lastIndexOf(".");

            if (index != -1) {

                String suffix = path.substring(index);

                if (suffix != null) {

                    suffix = suffix.toLowerCase();

                    if (suffix.equals(CUE_SUFFIX)) {

                        mbCue = true;
                        // The parser writes into this player's own sheet instance, replacing its
                        // contents.
                        mCueParser.setCueSheet(mCueSheet);
                        mCueParser.parseCue(path);
                    }
                }
            }
        }

        // Runs for CUE and plain paths alike; in CUE mode the .cue file itself stays the data
        // source until openCueTrack loads the audio file.
        super.setDataSource(path);
    }

    public interface OnCueTrackEndListener {

        public void onCueTrackEnd(OppoCueMediaPlayer player, int index);
    }
}
