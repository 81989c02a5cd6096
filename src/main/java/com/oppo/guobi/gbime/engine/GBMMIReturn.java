/*
 * Result codes in three groups. A status set uses 0, 1 and 16 to 38, and a second set uses 0 to 3,
 * in which GBOK and GBIngore equal OK and Ignored but GB_Failed (3) differs from Failed (16). The
 * third group holds negative error codes.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMIReturn {
	
	public static final int OK = 0;
	public static final int Ignored = 1;
	public static final int Failed = 16;
	public static final int EngineNotInit = 17;
	public static final int NoEngine = 18;
	public static final int NullEvent = 19;
	public static final int InvalidEventType = 20;
	public static final int NullInitData = 21;
	public static final int InvalidInputMode = 22;
	public static final int UnsupportedLanguageType = 23;
	public static final int InvalidKeyType = 24;
	public static final int InvalidKey = 25;

	public static final int Chn_Begin = 33;
	public static final int Latin_Begin = 34;
	public static final int Latin_Init_Only = 35;
	public static final int Chn_Init_Only = 36;
	public static final int Init_ArraySize_OutOfRange = 37;
	public static final int MMIConfigError = 38;

	public static final int GBOK = 0x00000000;
	public static final int GBIngore = 0x00000001;
	public static final int GB_NOT_HANDLED = 0x00000002;
	public static final int GB_Failed = 0x00000003;

	/**
	 * Evaluates to -16324, and GBE_ALP_WORD_EXISTS is -4073, so none of the negative values
	 * collide with either positive set.
	 */
	public static final int GBE_API_WRONG_STRING_IN_WRONG_STATUS = -(0x3fc4);
	public static final int GBE_ALP_WORD_EXISTS=-(2047+2026);
	public static final int GBE_CHN_SH_DUPLICATE=-8158;
}
