/*
 * Input mode codes in several blocks. 0x01 to 0x10 end with five Chn_reserved slots at 0x0C to
 * 0x10, and 0x11 to 0x19 hold the alphabetic-named modes with reserved slots at 0x15 to 0x19.
 * Number and Korean follow at 0x1a and 0x1b, and one more code sits at 0x21.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMIInputMode {
	
	public static final int  GBIM_Null                      = 0x0000;
	
	public static final int  GBIM_Pinyin                    = 0x0001;
	public static final int  GBIM_Stroke                    = 0x0002;
	public static final int  GBIM_Cangjie                   = 0x0003;
	public static final int  GBIM_Bopomofo                  = 0x0004;
	public static final int  GBIM_Jyutping                  = 0x0005;
	public static final int  GBIM_Qwerty_Pinyin             = 0x0006;
	public static final int  GBIM_Explicit_Bopomofo         = 0x0007;
	public static final int  GBIM_Qwerty_Jyutping           = 0x0008;
	public static final int  GBIM_Syntax_Amb_Pinyin         = 0x0009;	
	public static final int  GBIM_Syntax_Exp_Pinyin         = 0x000A;
	public static final int  GBIM_Half_Qwerty_Pinyin        = 0x000B;
	public static final int  GBIM_Chn_reserved1             = 0x000C;
	public static final int  GBIM_Chn_reserved2             = 0x000D;
	public static final int  GBIM_Chn_reserved3             = 0x000E;
	public static final int  GBIM_Chn_reserved4             = 0x000F;
	public static final int  GBIM_Chn_reserved5             = 0x0010;
	
	/**
	 * A test such as mode >= 0x11 && mode <= 0x19 matches the four alphabetic-named modes and all
	 * five reserved slots.
	 */
	public static final int	 GBIM_Predictive                = 0x0011;
	public static final int  GBIM_Explicit_Alphabetic		= 0x0012;
	public static final int  GBIM_Qwerty_Alphabetic			= 0x0013;
	public static final int  GBIM_Half_Qwerty_Alphabetic	= 0x0014;
	public static final int  GBIM_Alp_reserved1				= 0x0015;
	public static final int  GBIM_Alp_reserved2				= 0x0016;
	public static final int  GBIM_Alp_reserved3				= 0x0017;
	public static final int  GBIM_Alp_reserved4				= 0x0018;
	public static final int  GBIM_Alp_reserved5				= 0x0019;
	
	public static final int  GBIM_Number					= 0x001a;
	
	public static final int  GBIM_Korean					= 0x001b;
	
	/**
	 * 0x1c through 0x20 are unassigned, leaving a gap before this code.
	 */
	public static final int  GBIM_Mars						= 0x0021;
	
}
