/*
 * Reads a CUE text file line by line into an OppoCueSheet that must be supplied through
 * setCueSheet before parseCue is called. Each line is split on spaces into a key and its values.
 * TITLE and PERFORMER lines go to the sheet until the first TRACK line and to the current track
 * after it. FILE names are resolved against the .cue file's directory. The INDEX 01 time becomes
 * the track's start in milliseconds, counting 75 frames per second. Any failure is caught and
 * reported as false, and the sheet then keeps whatever was added before the error.
 */
package com.oppo.media;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * CUE 解析<br><br>
 * 如果CUE文档中某个 track 缺少 FILE 标签, 用CUE的 FILE 数据补上, 避免播放异常
 */
public class OppoCueParser {
	
	private static final String TAG = "OppoCueParser";
	
	private static final String  PERFORMER = "PERFORMER";
	private static final String  TITLE = "TITLE";
	private static final String  FILE = "FILE";
	private static final String  TRACK = "TRACK";
	private static final String  INDEX = "INDEX";
	
	/**
	 * Only INDEX 01 sets a track's start; other index numbers such as 00 are ignored.
	 */
	private static final String  INDEX_START_TAG = "01";
	
	/**
	 * One parsed line: the first word as key and the remaining non-empty words as values.
	 */
	private class Info {
		
		private String mKey = null;
		private ArrayList<String> mValues = null;
		
		public void setKey(String key) {
			mKey = key;
		}
		
		public String getKey() {
			return mKey;
		}
		
		public void setValue(ArrayList<String> values) {
			mValues = values;
		}
		
		public ArrayList<String> getValues() {
			return mValues;
		}
		
		@Override
		public String toString() {
			
			return String.format("mKey=%s, mValues=%s", mKey, Arrays.toString(mValues.toArray()));
		}
	}
	
	private OppoCueSheet mCue = null;
	
	/**
	 * Directory of the last parsed .cue file, used as the prefix for every FILE name.
	 */
	private String mParentDirPath = null;
	
	public void setCueSheet(OppoCueSheet cue) {
		mCue = cue;
	}
	
	/**
	 * 解析 CUE 文件
	 * @param filePath 文件全路径
	 * @return 是否解析成功
	 */
	public boolean parseCue(String filePath) {
		
		// Uses GB2312 when no charset is given; text in another encoding needs the two-argument
		// form.
		return parseCue(filePath, "GB2312");
	}
	
	/**
	 * 解析 CUE 文件
	 * @param filePath 文件全路径
	 * @param charSet 字符集编码，如GB2312、UTF-8等
	 * @return 是否解析成功
	 */
	public boolean parseCue(String filePath, String charSet) {
		
		Log.d(TAG, String.format("parseCue() filePath=%s, charSet=%s", filePath, charSet));
		
		boolean result = true;
		
		if (mCue == null) {
			
			Log.e(TAG, "parseCue failed! mCue is null!");
			
			result = false;
			
		} else {
			
			// Cleared before the arguments are checked, so any failing call leaves the sheet empty
			// or partly filled.
			mCue.clear();
			
			if (filePath == null || charSet == null) {
				
				result = false;
				
				Log.e(TAG, "parseCue() parameter is invalid!");
				
			} else {
				
				FileInputStream inputStream = null;
				
				try {
					
					File cueFile = new File(filePath);
					
					if (cueFile == null || !cueFile.exists()) {
						
						result = false;
						
						Log.e(TAG, "parseCue() cue file is not exists!");
						
					} else {
						
						// Example: "/sdcard/music/a.cue" gives "/sdcard/music"; a path with no '/'
						// makes substring throw, which the generic catch turns into false.
						mParentDirPath = filePath.substring(0, filePath.lastIndexOf('/'));
						
						inputStream = new FileInputStream(cueFile);
						
						// An unknown charset name throws UnsupportedEncodingException, an
						// IOException, so the result is false.
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
						
						// A malformed number in TRACK or INDEX throws here and ends the parse with
						// false, keeping the tracks already added.
						parse(reader);
						
						if (reader != null) {
							
							reader.close();
						}
						
						if (inputStream != null) {
							
							inputStream.close();
						}
						
						result = true;
					}
					
				} catch(IOException e) {
					
					result = false;
					
					Log.e(TAG, "parseCue() IOException!", e);
					
				} catch (Exception e) {
					
					result = false;
					
					Log.e(TAG, "parseCue() Unknown Exception!", e);
					
				} finally {
					
					// Closes the stream again on every path, including failures that skipped the
					// close calls above.
					if (inputStream != null) {
						
						try { inputStream.close(); } catch (IOException e) { }
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Each track is added to the sheet only when the next TRACK line or the end of input is
	 * reached. A track takes the last FILE seen before it, or one given inside it before INDEX 01.
	 */
	private void parse(BufferedReader reader) throws IOException {

		String strOneLine = null;
		
		Info info = null;
		
		OppoCueTrack track = null;
		
		// Stays false until the first TRACK line, so earlier TITLE and PERFORMER lines describe
		// the whole sheet.
		boolean isInTrack = false;
		
		String trackFileName = null;
		
		// Becomes true on INDEX 01, after which a FILE line no longer changes the current track's
		// file.
		boolean hasStart = false;
		
		while ((strOneLine = reader.readLine()) != null) {
			
			info = parseOneLine(strOneLine);
			
			if (info != null) {
				
				String key = info.getKey();
				
				ArrayList<String> values = info.getValues();
				
				if (PERFORMER.equals(key)) {
					
					String performer = getText(strOneLine, values);
					
					if (!isInTrack) {
						
						mCue.setPerformer(performer);
						
					} else {
						
						track.setPerformer(performer);
					}
					
				} else if (TITLE.equals(key)) {
					
					String title = getText(strOneLine, values);
					
					if (!isInTrack) {
						
						mCue.setTitle(title);
						
					} else {
						
						track.setTitle(title);
					}
					
				} else if (FILE.equals(key)) {
					
					String file = getText(strOneLine, values);
					
					file = mParentDirPath +  "/" + file;
					
					// The file of the tracks that follow, and of the current track while it has
					// no INDEX 01 yet.
					trackFileName = file;
					
					if (isInTrack && !hasStart) {
						
						track.setFilePath(file);
					}
					
				} else if (TRACK.equals(key)) {
					
					// The first value is the track number, as in "TRACK 01 AUDIO" giving 1; a
					// non-numeric value throws NumberFormatException.
					int index = Integer.valueOf(values.get(0)).intValue();
					
					if (!isInTrack) {
						
						isInTrack = true;
						
					} else {
						
						if (track != null) {

							// Example: TRACK 01, INDEX 01 00:00:00, then FILE b.wav with no
							// earlier FILE leaves track 1's file null, and it is filled with b.wav
							// here.
							if (track.getFilePath() == null) {
								
								track.setFilePath(trackFileName);
							}
							
							mCue.addCueTrack(track);
						}
					}
					
					track = new OppoCueTrack();
					track.setIndex(index);
					// A new track inherits the most recent FILE, which is null if no FILE line has
					// been seen yet.
					track.setFilePath(trackFileName);
					hasStart = false;
					
				} else if (INDEX.equals(key)) {
					
					// For "INDEX 01 03:12:45" the values are ["01", "03:12:45"].
					if (INDEX_START_TAG.equals(values.get(0))) {
						
						int startPos = parseTimeStamp(values.get(1));
						
						// An INDEX before any TRACK line is parsed but not stored.
						if (isInTrack) {
							
							track.setStartPos(startPos);
							hasStart = true;
						}
					}
				}
			}
		}
		
		// 添加最后一个 track
		if (track != null) {
			
			if (track.getFilePath() == null) {
				
				track.setFilePath(trackFileName);
			}
			
			mCue.addCueTrack(track);
		}
	}
	
	private Info parseOneLine(String strOneLine) {
		
		Info info = null;
		
		if (strOneLine != null) {

			// A UTF-8 byte order mark would otherwise stick to the first key.
			strOneLine = strOneLine.replace("\uFEFF", "").trim();
			
			// Splits on single spaces only; runs of spaces give empty tokens that are skipped
			// below, and tabs are not separators. A blank line gives a null key that matches no
			// tag.
			String[] array = strOneLine.split(" ", 0);
			
			if (array != null && array.length > 0) {
				
				info = new Info();
				
				boolean isFirst = true;
				String key = null;
				ArrayList<String> values = new ArrayList<String>();
				
				for (int i = 0; i < array.length; i++) {
					
					if (array[i] != null && array[i].length() > 0) {
						
						if (isFirst) {
							
							key = array[i].trim();
							
							isFirst = false;
							
						} else {
							
							values.add(array[i].trim());
						}
					}
				}
				
				info.setKey(key);
				info.setValue(values);
			}
		}
		
		return info;
	}
	
	/**
	 * The value after the key: the text between the first pair of quotes, or else the first word.
	 */
	private String getText(String strOneLine, ArrayList<String> values) {
		
		String text = values.get(0);
		
		if (text.startsWith("\"")) {
			
			text = strOneLine.substring(strOneLine.indexOf('"') + 1);
			
			int end = text.indexOf('"');
			
			if (end != -1) {
				
				text = text.substring(0, end);
			}
		}
		
		return text;
	}
	
	private int parseTimeStamp(String strTimeStamp) {
		
		int result = -1;
		
		if (strTimeStamp != null) {
			
			String[] array = strTimeStamp.split(":", 0);
			
			if (array != null && array.length == 3) {
				
				int mm = Integer.valueOf(array[0]).intValue();
				int ss = Integer.valueOf(array[1]).intValue();
				int ff = Integer.valueOf(array[2]).intValue();
				
				// Example: "03:12:45" gives 180000 + 12000 + 45*1000/75 = 192600 ms; a value
				// without exactly three parts gives -1.
				result = mm * 60 * 1000 + ss * 1000 + ff * 1000 / 75;
			}
		}
		
		return result;
	}
}
