/*
 * Plain holder filled by the parser: mFilePath is set first, and mPkgList starts empty, never
 * null.
 */
package com.oppo.modemanager;

import java.util.ArrayList;

/**
 * A mode's package list, read by OppoModeUtils.ParseModeXml from the XML file at mFilePath,
 * relative to the system root.
 */
public class Mode {
	public String mFilePath;
	public ArrayList<String> mPkgList = new ArrayList<String>();
}
