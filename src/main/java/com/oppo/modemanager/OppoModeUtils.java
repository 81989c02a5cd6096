/*
 * Fills m.mPkgList from the XML file named by m.mFilePath, resolved under the system root
 * directory, taking the text event right after each ModeItem start tag. A missing file leaves the
 * list unchanged. A parse or read error stops the loop but keeps the names already added.
 */
package com.oppo.modemanager;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OppoModeUtils {

	private static final String TAG = "OppoModeUtils";

	public static void ParseModeXml(Mode m) {
		String filePath = m.mFilePath;

		final File parsedPackagesFile = new File(
				Environment.getRootDirectory(), filePath);

		FileReader permReader = null;
		try {
			permReader = new FileReader(parsedPackagesFile);
		} catch (FileNotFoundException e) {
			Log.w(TAG, "Couldn't find or open file " + parsedPackagesFile);
			return;
		}
		 try {
			 XmlPullParser parser = Xml.newPullParser();
			 parser.setInput(permReader);

			 int type;
			 while ((type = parser.getEventType())
					 != XmlPullParser.END_DOCUMENT) {
				 String tagName;
				 switch (type) {
				 case XmlPullParser.START_TAG:
					 tagName = parser.getName();
					 if (tagName.equals("ModeItem")) {
						 // The name must be the event directly after the start tag. Items are
						 // appended, so parsing the same Mode twice duplicates them.
						 type = parser.next();
						 m.mPkgList.add(parser.getText());
					 }
					 break;
				 }
				 type = parser.next();
			 }
		 } catch (XmlPullParserException e) {
			 Log.w(TAG, "Got execption parsing permissions.", e);
		 } catch (IOException e) {
			 Log.w(TAG, "Got execption parsing permissions.", e);
		 }

		 try {
			 if (permReader != null)
				 permReader.close();
		 } catch (IOException e) {
		 }

		 return;
	}
}
