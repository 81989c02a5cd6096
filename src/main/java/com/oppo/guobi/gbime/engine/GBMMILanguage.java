/*
 * Language codes: Chinese 4, English 9, and a third code 0xE005.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMILanguage {

	public static final int GBL_Null = 0x00000000;
	public static final int GBL_English = 0x00000009;
	public static final int GBL_Chinese = 0x00000004;
	public static final int GBL_Mars = 0x0000E005;
}
