/*
 * Fills mode 1's package list: init sets the path before the shared parser reads it.
 */
package com.oppo.modemanager;

/**
 * Mode 1: the packages hidden while it is on and shown again in mode 0.
 */
public class CmccMode extends Mode {

	public void init() {
		mFilePath = "etc/cmcc_mode.xml";
		OppoModeUtils.ParseModeXml(this);
	}
}
