/*
 * Holds a parsed CUE sheet's title, performer and ordered track list. Tracks are looked up by list
 * position, not by their TRACK number. As a Parcelable it writes title, performer and then the
 * track list, and the Parcel constructor reads them back in that order.
 */
package com.oppo.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

/**
 * CueSheet 信息
 */
public class OppoCueSheet implements Parcelable {

	private static final String TAG = "OppoCueSheet";
	
	private String mTitle = null;
	private String mPerformer = null;
	/**
	 * Kept in the order tracks were added, which for the parser is file order; OppoCueMediaPlayer
	 * relies on position i + 1 being the next track.
	 */
	private ArrayList<OppoCueTrack> mTrackList = new ArrayList<OppoCueTrack>();

	public OppoCueSheet() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setPerformer(String performer) {
		mPerformer = performer;
	}

	public String getPerformer() {
		return mPerformer;
	}

	public void addCueTrack(OppoCueTrack track) {

		mTrackList.add(track);
	}
	
	public int getCueTrackCount() {

		return mTrackList.size();
	}
	
	/**
	 * Returns null with a log for an out-of-range position instead of throwing.
	 */
	public OppoCueTrack getCueTrack(int index) {
		
		if (index < 0 || index >= getCueTrackCount()) {
			
			Log.e(TAG, "getCueTrack, index out of bound. index=" + index);
			
			return null;
		}
		
		return mTrackList.get(index);
	}
	
	/**
	 * Empties the same list instance, so holders of this sheet see it cleared.
	 */
	public void clear() {
		
		mTitle = null;
		mPerformer = null;
		mTrackList.clear();
	}

	public String toString() {

		String result = String.format("mTitle=%s, mPerformer=%s\n", mTitle, mPerformer);

		int trackCount = getCueTrackCount();
		
		if (trackCount > 0) {

			result += "Track List:\n";

			OppoCueTrack track = null;

			for (int i = 0; i < trackCount; i++) {

				track = getCueTrack(i);

				if (track != null) {

					result += (track.toString() + "\n");
				}
			}
		}

		return result;
	}
	
	/**
	 * Must read fields in the exact order writeToParcel writes them.
	 */
	public OppoCueSheet(Parcel in) {
		
		mTitle = in.readString();
		mPerformer = in.readString();
		in.readTypedList(mTrackList, OppoCueTrack.CREATOR);
	}
	
	public int describeContents () {
		
		return 0;
	}
	
	public void writeToParcel (Parcel out, int flags) {
		
		out.writeString(mTitle);
		out.writeString(mPerformer);
		out.writeTypedList(mTrackList);
	}
	
	public static final Parcelable.Creator<OppoCueSheet> CREATOR
	= new Parcelable.Creator<OppoCueSheet>() {
		public OppoCueSheet createFromParcel(Parcel source) {
			
			return new OppoCueSheet(source);
		}
		public OppoCueSheet[] newArray(int size) {
			
			return new OppoCueSheet[size];
		}
	};
}
