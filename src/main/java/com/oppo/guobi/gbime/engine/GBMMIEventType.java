/*
 * Integer event codes in two ranges plus output option bits for alphabetic output. Input events
 * run 0 to 15, with In_Max as the upper bound, and further events run 128 to 143, bounded by
 * Out_Max.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMIEventType {

	public static final int In_Null = 0;

	public static final int In_Init = 1;
	public static final int In_ChgInputMode = 2;
	public static final int In_Key = 3;
	public static final int In_Deinit = 4;
	public static final int In_ReSet = 5;
	public static final int In_GetAssociate = 6;
	public static final int In_ReSearch = 7;
	public static final int In_SetLatinEngineOption = 8;
	public static final int In_SetPinYinIndex = 9;
	public static final int In_SelCandidate = 10;
	public static final int In_Check_InitData_Size = 11;
	public static final int In_Check_GBMMIGlobals_Size = 12;
	public static final int In_Cand_CanPageDown = 13;
	public static final int In_Cand_CanPageUp = 14;

	public static final int In_Max = 15;

	public static final int Out_Null = 128;
	public static final int Get_Input_Str = 129;

	public static final int Add_ShPhrase = 130;
	public static final int Delete_ShPhrase = 131;
	public static final int Start_SearchShPhrase = 132;
	public static final int Get_Next_ShPhrase = 133;
	public static final int PinYin_NextPage = 134;
	public static final int PinYin_PrevPage = 135;
	public static final int Open_Symbol_Inputmod = 136;// open symbol input
	public static final int Close_Symbol_Inputmod = 137;// close symbol input

	public static final int Chinese_DIALECT = 138;
	
	/**
	 * Codes 139 to 141 are unassigned, so Out_Max is one above In_Input_String at 142.
	 */
	public static final int In_Input_String = 142;
	public static final int Out_Max = 143;

	public static final int EN_OPTION_OUTPUT_NORMAL = 0;
	public static final int EN_OPTION_OUTPUT_FCC = 1 << 1;
	public static final int EN_OPTION_OUTPUT_CAPITAL = 1 << 2;
	/**
	 * Shifts bind tighter than |, so this is 2 | 4 = 6, the union of the FCC and CAPITAL bits.
	 * Testing (option & EN_OPTION_OUTPUT_CAPITAL) != 0 is also true for LOWER, so compare the
	 * whole value to tell them apart.
	 */
	public static final int EN_OPTION_OUTPUT_LOWER = 1 << 1 | 1 << 2;
	public static final int EN_OPTION_OUTPUT_TOGGLE_FCC = 1 << 3;
}
