/*
 * Key codes: the digit, star, sharp, dot and at keys use their ASCII character values, so KEY_5 is
 * '5' (0x35). Long-press digits and most navigation codes sit at 0x80 and above; KEY_Back is 0x09.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMIKey {
	
	public static final int KEY_NULL= 0x00000000;

	public static final int KEY_0= 0x00000030;
	public static final int KEY_1= 0x00000031;
	public static final int KEY_2= 0x00000032;
	public static final int KEY_3= 0x00000033;
	public static final int KEY_4= 0x00000034;
	public static final int KEY_5= 0x00000035;
	public static final int KEY_6= 0x00000036;
	public static final int KEY_7= 0x00000037;
	public static final int KEY_8= 0x00000038;
	public static final int KEY_9= 0x00000039;
	public static final int KEY_Star= 0x0000002A;
	public static final int KEY_Sharp= 0x00000023;
	public static final int KEY_Dot= 0x0000002E;
	public static final int KEY_AT= 0x00000040;
	public static final int GBKEY_AMB_SPECIAL_A=0x00000080;
	/**
	 * Shares 0x80 with GBKEY_AMB_SPECIAL_A, so a switch cannot list both as case labels, and the
	 * two are indistinguishable at run time.
	 */
	public static final int KEY_Func_Null= 0x00000080;

	/**
	 * Each long-press digit is its plain digit plus 0x51: KEY_0 0x30 + 0x51 = 0x81, and KEY_9 0x39
	 * + 0x51 = 0x8A.
	 */
	public static final int KEY_0L= 0x00000081;
	public static final int KEY_1L= 0x00000082;
	public static final int KEY_2L= 0x00000083;
	public static final int KEY_3L= 0x00000084;
	public static final int KEY_4L= 0x00000085;
	public static final int KEY_5L= 0x00000086;
	public static final int KEY_6L= 0x00000087;
	public static final int KEY_7L= 0x00000088;
	public static final int KEY_8L= 0x00000089;
	public static final int KEY_9L= 0x0000008A;
	public static final int KEY_Left= 0x0000008B;
	public static final int KEY_Right= 0x0000008C;
	public static final int KEY_Up= 0x0000008D;
	public static final int KEY_Down= 0x0000008E;
	public static final int KEY_OK= 0x0000008F;
	public static final int KEY_Back= 0x00000009;
	public static final int KEY_Return= 0x00000091;
	public static final int KEY_Page_Up = 0x00000093;
	public static final int KEY_Page_Down = 0x00000094;
	public static final int NEXT_PAGE_CANDIATE = 0x00000095;
	public static final int PREV_PAGE_CANDIATE = 0x00000096;
	/**
	 * Same value as PREV_PAGE_CANDIATE (0x96), with the same consequence for switch labels.
	 */
	public static final int KEY_Wild_Char = 0x00000096;

	public static final int KEY_ThaiStar= 0x00000097;
	public static final int KEY_ThaiSharp= 0x00000098;
	public static final int KEY_Num= 0x00000099;

	/**
	 * Distinct from KEY_OK, which is 0x8F.
	 */
	public static final int GBKEY_OK= 0x00000090;
	
}
