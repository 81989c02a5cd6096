/*
 * Plain data for one CUE track: the number from its TRACK line, the resolved audio file path,
 * title, performer and start position in milliseconds within that file. Parcel writing and reading
 * follow one fixed field order.
 */
package com.oppo.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OppoCueTrack 信息
 */
public class OppoCueTrack implements Parcelable {
	
	/**
	 * The number written in the TRACK line, which can differ from the track's position in
	 * OppoCueSheet.
	 */
	private int mIndex = 0;
	private String mFilePath = null;
	private String mTitle = null;
	private String mPerformer = null;
	/**
	 * Milliseconds from the start of mFilePath; 0 until INDEX 01 sets it, and -1 when the
	 * timestamp has no three parts.
	 */
	private int mStartPos = 0;

	public OppoCueTrack() {
		
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}
	
	public String getFilePath() {
		return mFilePath;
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
	
	public void setStartPos(int startPos) {
		mStartPos = startPos;
	}
	
	public int getStartPos() {
		return mStartPos;
	}
	
	@Override
	public String toString() {
		
		return String.format("mIndex=%s, mFilePath=%s, mTitle=%s, mPerformer=%s, mStartPos=%s", mIndex, mFilePath, mTitle, mPerformer, mStartPos);
	}
	
	/**
	 * Reads in the same order writeToParcel writes: index, path, title, performer, start.
	 */
	public OppoCueTrack(Parcel in) {
		
		mIndex = in.readInt();
		mFilePath = in.readString();
		mTitle = in.readString();
		mPerformer = in.readString();
		mStartPos = in.readInt();
	}
	
	public int describeContents () {
		
		return 0;
	}
	
	public void writeToParcel (Parcel out, int flags) {
		
		out.writeInt(mIndex);
		out.writeString(mFilePath);
		out.writeString(mTitle);
		out.writeString(mPerformer);
		out.writeInt(mStartPos);
	}
	
	public static final Parcelable.Creator<OppoCueTrack> CREATOR
	= new Parcelable.Creator<OppoCueTrack>() {
		public OppoCueTrack createFromParcel(Parcel source) {
			
			return new OppoCueTrack(source);
		}
		public OppoCueTrack[] newArray(int size) {
			
			return new OppoCueTrack[size];
		}
	};
}
