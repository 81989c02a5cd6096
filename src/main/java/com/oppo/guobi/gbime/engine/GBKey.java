/*
 * Defines the numeric key codes used with the input engine, plus one translator,
 * virtualToGBMMIKey, that reduces them to the codes it hands on. Printable keys reuse their
 * character values, command and mode-switch keys take values from 0x1001 upward (some cast to
 * short), and symbol keys fall between KEY_SYMBOL_MIN and KEY_SYMBOL_MAX. The translator passes
 * digits, letters, phonetic keys and the separator through unchanged and maps Enter and Back to
 * GBMMIKey codes. It collapses every other value to GBMMIKey.KEY_NULL.
 */
package com.oppo.guobi.gbime.engine;

/**
 * Holds only static constants and one static method, so it is used without creating an instance.
 */
public class GBKey {
	// system defined key code.
	public static final short	KEY_0								= '0';	// 48
	public static final short	KEY_1								= '1';	// 49
	public static final short	KEY_2								= '2';	// 50
	public static final short	KEY_3								= '3';	// 51
	public static final short	KEY_4								= '4';	// 52
	public static final short	KEY_5								= '5';	// 53
	public static final short	KEY_6								= '6';	// 54
	public static final short	KEY_7								= '7';	// 55
	public static final short	KEY_8								= '8';	// 56
	public static final short	KEY_9								= '9';	// 57

	/**
	 * The 26 lowercase letters run consecutively from 97 to 122, so KEY_LC_Z equals KEY_LC_A + 25.
	 */
	public static final short	KEY_LC_A							= 'a';	// 97 // 小写字母abcdefghijklmnopqrstuvwxyz
	public static final short	KEY_LC_B							= 'b';	// 98
	public static final short	KEY_LC_C							= 'c';
	public static final short	KEY_LC_D							= 'd';
	public static final short	KEY_LC_E							= 'e';
	public static final short	KEY_LC_F							= 'f';
	public static final short	KEY_LC_G							= 'g';
	public static final short	KEY_LC_H							= 'h';
	public static final short	KEY_LC_I							= 'i';
	public static final short	KEY_LC_J							= 'j';
	public static final short	KEY_LC_K							= 'k';
	public static final short	KEY_LC_L							= 'l';
	public static final short	KEY_LC_M							= 'm';
	public static final short	KEY_LC_N							= 'n';
	public static final short	KEY_LC_O							= 'o';
	public static final short	KEY_LC_P							= 'p';
	public static final short	KEY_LC_Q							= 'q';
	public static final short	KEY_LC_R							= 'r';
	public static final short	KEY_LC_S							= 's';
	public static final short	KEY_LC_T							= 't';
	public static final short	KEY_LC_U							= 'u';
	public static final short	KEY_LC_V							= 'v';
	public static final short	KEY_LC_W							= 'w';
	public static final short	KEY_LC_X							= 'x';
	public static final short	KEY_LC_Y							= 'y';
	public static final short	KEY_LC_Z							= 'z';
    
	/**
	 * Uppercase and lowercase letters are distinct codes 32 apart (97 minus 65). Nothing here
	 * folds case, so virtualToGBMMIKey returns 'A' as 65 and 'a' as 97.
	 */
	public static final short	KEY_UC_A							= 'A';	// 65 //大写字母ABCDEFGHIJKLMNOPQRSTUVWXYZ
	public static final short	KEY_UC_B							= 'B';	// 66
	public static final short	KEY_UC_C							= 'C';
	public static final short	KEY_UC_D							= 'D';
	public static final short	KEY_UC_E							= 'E';
	public static final short	KEY_UC_F							= 'F';
	public static final short	KEY_UC_G							= 'G';
	public static final short	KEY_UC_H							= 'H';
	public static final short	KEY_UC_I							= 'I';
	public static final short	KEY_UC_J							= 'J';
	public static final short	KEY_UC_K							= 'K';
	public static final short	KEY_UC_L							= 'L';
	public static final short	KEY_UC_M							= 'M';
	public static final short	KEY_UC_N							= 'N';
	public static final short	KEY_UC_O							= 'O';
	public static final short	KEY_UC_P							= 'P';
	public static final short	KEY_UC_Q							= 'Q';
	public static final short	KEY_UC_R							= 'R';
	public static final short	KEY_UC_S							= 'S';
	public static final short	KEY_UC_T							= 'T';
	public static final short	KEY_UC_U							= 'U';
	public static final short	KEY_UC_V							= 'V';
	public static final short	KEY_UC_W							= 'W';
	public static final short	KEY_UC_X							= 'X';
	public static final short	KEY_UC_Y							= 'Y';
	public static final short	KEY_UC_Z							= 'Z';
    
	/**
	 * Mode-switch keys occupy 0x1001 through 0x1010 (4097 to 4112). None of them is a case in
	 * virtualToGBMMIKey, so each maps to GBMMIKey.KEY_NULL there.
	 */
	public static final short	KEY_TO_9_PINYIN						= 0x1001;
	public static final short	KEY_TO_9_STROKE						= 0x1002;
	public static final short	KEY_TO_9_ENGLISH					= 0x1003;
	public static final short	KEY_TO_9_LETTERS					= 0x1004;
	public static final short	KEY_TO_9_DIGITAL					= 0x1005;
	public static final short	KEY_TO_9_SYMBOL						= 0x1006;
	public static final short	KEY_CAP								= 0x1007;
	public static final short	KEY_COPY_PASTE						= 0x1008;
	public static final short	KEY_HAND_WRITE						= 0x1009;
	public static final short	KEY_TO_26_PINYIN					= 0x100A;
	public static final short	KEY_TO_26_STROKE					= 0x100B;
	public static final short	KEY_TO_26_ENGLISH					= 0x100C;
	public static final short	KEY_TO_26_LETTERS					= 0x100D;
	public static final short	KEY_TO_26_DIGITAL					= 0x100E;
	public static final short	KEY_TO_26_SYMBOL					= 0x100F;
	public static final short	KEY_TO_26_UC_LETTERS				= 0x1010;	// FULL头（FULL LOCK）切换输入模式
	/**
	 * Values above 0x7FFF do not fit a signed short, so the cast wraps them negative: 0x9001 is
	 * 36865, and 36865 minus 65536 gives -28671. A key held as the positive int 0x9001 therefore
	 * does not equal this field.
	 */
	public static final short	KEY_TO_26_UC_ENGLISH				= (short) 0x9001;
	public static final short	KEY_TO_9_UC_LETTERS					= (short) 0x9002;
	public static final short	KEY_TO_9_UC_ENGLISH					= (short) 0x9003;	// 9键大写英文模式
	public static final short	KEY_TO_9_ARABIC								= (short) 0x9004;
	public static final short	KEY_TO_26_ARABIC							= (short) 0x9005;
	public static final short	KEY_TO_9_ARABIC_DIGITAL						= (short) 0x9006;
	   
	public static final short	KEY_TO_26_CANGJIE							= (short) 0x9007;
	public static final short	KEY_TO_26_GD_PINYIN							= (short) 0x9008;
	/**
	 * Declared int without a cast, so its value stays 36873 instead of wrapping negative like the
	 * short fields beside it.
	 */
	public static final int	KEY_TO_26_PHONETIC							= 0x9009;
	public static final short	KEY_TO_9_CANGJIE							= (short) 0x900a;
	public static final short	KEY_TO_9_GD_PINYIN							= (short) 0x900b;
	public static final int	KEY_TO_9_PHONETIC							= 0x900c;
	/**
	 * 0x900f is not assigned, so the values jump from 0x900e to 0x9010.
	 */
	public static final int	KEY_TO_MOTO_BELLPAD_ITAP					= 0x900d;
	public static final int	KEY_TO_MOTO_BELLPAD_TAP						= 0x900e;
	public static final int KEY_TO_MOTO_NUMERIC                         = 0x9010;
	public static final int KEY_TO_MOTO_EMOTION                         = 0x9011;
	public static final int KEY_TO_MOTO_SYMBOL                          = 0x9012;
	
	
	/**
	 * Command keys continue the band after the mode switches. The values 0x1018, 0x101a, 0x101b,
	 * 0x102b through 0x102e, and 0x1030 are left unassigned.
	 */
	public static final short	KEY_SET								= 0x1011;
	public static final short	KEY_MENU							= 0x1012;	// MENU->MENU
	public static final short	KEY_BACK							= 0x1013;
	/**
	 * KEY_SPACE has no case in virtualToGBMMIKey, so a space yields GBMMIKey.KEY_NULL instead of
	 * passing through.
	 */
	public static final short	KEY_SPACE							= 0x1014;
	public static final short	KEY_ENTER							= 0x1015;
	public static final short	KEY_TO_26							= 0x1016;
	public static final short	KEY_TO_9							= 0x1017;
	/**
	 * 0x80 is 128, one past the 7-bit character range, so it cannot equal any digit or letter key.
	 * virtualToGBMMIKey returns it unchanged.
	 */
	public static final short	KEY_SEPARATOR						= 0x80; // 西文输入分隔符
	public static final short	KEY_SEAMLESS_HANDOFF				= 0x1019;
	public static final short	KEY_SYMBOL_PAGE_UP					= 0x101c;
	public static final short	KEY_SYMBOL_PAGE_DOWN				= 0x101d;
	public static final short	KEY_RETURN							= 0x101e;	// LEFT_SOFT_KEY
	public static final short	KEY_KB_SWITCH						= 0x101f;	// RIGHT_SOFT_KEY
	public static final short	KEY_HW_PANEL						= 0x1020;
	public static final short	KEY_COPY							= 0x1021;
	public static final short	KEY_CUT								= 0x1022;
	public static final short	KEY_PASTE							= 0x1023;
	public static final short	KEY_DELETE							= 0x1024;
	public static final short	KEY_CLEAR							= 0x1025;
	public static final short	KEY_UNDO							= 0x1026;
	public static final short	KEY_SEL_ALL							= 0x1027;
	public static final short	KEY_CAND_SYMBOL						= 0x1028;
	public static final short	KEY_LEFT_HAND_WRITE					= 0x1029;
	public static final short	KEY_RIGHT_HAND_WRITE				= 0x102A;
	   
	/**
	 * This is a separate code from KEY_SEPARATOR and is not a case in virtualToGBMMIKey, so it
	 * maps to GBMMIKey.KEY_NULL.
	 */
	public static final short	KEY_CAND_SEPARATOR					= 0x102F;
	public static final short	KEY_HW_MIXED_INPUT					= 0x1031;	// 混输
	public static final short	KEY_HW_CN_INPUT						= 0x1032;	// 汉字
	public static final short	KEY_HW_ENG_INPUT					= 0x1033;	// 英输
	public static final short	KEY_HW_DIGITAL_INPUT				= 0x1034;	// 数字
	/**
	 * 0x2001 lies just above KEY_SYMBOL_MAX (0x1fff), outside the symbol range defined below.
	 */
	public static final short	KEY_PUNCTUATION						= 0x2001;

	public static final short	KEY_ORDINARY_MODE					= 0x1081;
	public static final short	KEY_EXPRESSION_MODE					= 0x1082;
	public static final short	KEY_SPECIAL_MODE					= 0x1083;
	public static final short	KEY_DIGITAL_MODE					= 0x1084;
	public static final short	KEY_BLANK_KEY						= 0x1085;

	/**
	 * The first 37 phonetic keys take consecutive values from 0x3105 to 0x3129. KEY_PHONETIC_26_n
	 * equals 0x3104 + n for n from 1 to 37; for example, n = 10 gives 0x310e.
	 */
	public static final short	KEY_PHONETIC_26_1					= 0x3105;
	public static final short	KEY_PHONETIC_26_2					= 0x3106;
	public static final short	KEY_PHONETIC_26_3					= 0x3107;
	public static final short	KEY_PHONETIC_26_4					= 0x3108;
	public static final short	KEY_PHONETIC_26_5					= 0x3109;
	public static final short	KEY_PHONETIC_26_6					= 0x310a;
	public static final short	KEY_PHONETIC_26_7					= 0x310b;
	public static final short	KEY_PHONETIC_26_8					= 0x310c;
	public static final short	KEY_PHONETIC_26_9					= 0x310d;
	public static final short	KEY_PHONETIC_26_10					= 0x310e;
	public static final short	KEY_PHONETIC_26_11					= 0x310f;
	public static final short	KEY_PHONETIC_26_12					= 0x3110;
	public static final short	KEY_PHONETIC_26_13					= 0x3111;
	public static final short	KEY_PHONETIC_26_14					= 0x3112;
	public static final short	KEY_PHONETIC_26_15					= 0x3113;
	public static final short	KEY_PHONETIC_26_16					= 0x3114;
	public static final short	KEY_PHONETIC_26_17					= 0x3115;
	public static final short	KEY_PHONETIC_26_18					= 0x3116;
	public static final short	KEY_PHONETIC_26_19					= 0x3117;
	public static final short	KEY_PHONETIC_26_20					= 0x3118;
	public static final short	KEY_PHONETIC_26_21					= 0x3119;
	public static final short	KEY_PHONETIC_26_22					= 0x311a;
	public static final short	KEY_PHONETIC_26_23					= 0x311b;
	public static final short	KEY_PHONETIC_26_24					= 0x311c;
	public static final short	KEY_PHONETIC_26_25					= 0x311d;
	public static final short	KEY_PHONETIC_26_26					= 0x311e;
	public static final short	KEY_PHONETIC_26_27					= 0x311f;
	public static final short	KEY_PHONETIC_26_28					= 0x3120;
	public static final short	KEY_PHONETIC_26_29					= 0x3121;
	public static final short	KEY_PHONETIC_26_30					= 0x3122;
	public static final short	KEY_PHONETIC_26_31					= 0x3123;
	public static final short	KEY_PHONETIC_26_32					= 0x3124;
	public static final short	KEY_PHONETIC_26_33					= 0x3125;
	public static final short	KEY_PHONETIC_26_34					= 0x3126;
	public static final short	KEY_PHONETIC_26_35					= 0x3127;
	public static final short	KEY_PHONETIC_26_36					= 0x3128;
	public static final short	KEY_PHONETIC_26_37					= 0x3129;
	/**
	 * The last four phonetic keys leave that run. Their values lie between 0x02c7 and 0x02d9 and
	 * are not ascending (39 is 0x02cb, 40 is 0x02ca), so the formula above does not apply to them.
	 */
	public static final short	KEY_PHONETIC_26_38					= 0x02c7;
	public static final short	KEY_PHONETIC_26_39					= 0x02cb;
	public static final short	KEY_PHONETIC_26_40                  = 0x02ca;
	public static final short	KEY_PHONETIC_26_41                  = 0x02d9;
	     
	    
	
	/**
	 * Symbol keys are int constants formed as KEY_SYMBOL_MIN plus an offset. Chinese punctuation
	 * uses offsets 0x01 to 0x04 and English punctuation uses 0x31 to 0x35, so KEY_SYMBOL_CN_COMMA
	 * is 0x1e01 (7681) and KEY_SYMBOL_EN_AT is 0x1e31 (7729).
	 */
	public static final int		KEY_SYMBOL_MIN						= 0x1e00;
	public static final int		KEY_SYMBOL_CN_COMMA					= (KEY_SYMBOL_MIN + 0x01);
	public static final int		KEY_SYMBOL_CN_PERIOD				= (KEY_SYMBOL_MIN + 0x02);
	public static final int		KEY_SYMBOL_CN_INTERROGATION			= (KEY_SYMBOL_MIN + 0x03);
	public static final int		KEY_SYMBOL_CN_EXCLAMATORY			= (KEY_SYMBOL_MIN + 0x04);
	
	public static final int		KEY_SYMBOL_EN_AT					= (KEY_SYMBOL_MIN + 0x31);
	public static final int		KEY_SYMBOL_EN_COMMA					= (KEY_SYMBOL_MIN + 0x32);
	public static final int		KEY_SYMBOL_EN_PERIOD				= (KEY_SYMBOL_MIN + 0x33);
	public static final int		KEY_SYMBOL_EN_INTERROGATION			= (KEY_SYMBOL_MIN + 0x34);
	public static final int		KEY_SYMBOL_EN_EXCLAMATORY			= (KEY_SYMBOL_MIN + 0x35);
	
	/**
	 * Together with KEY_SYMBOL_MIN this bounds a range of 512 values, 0x1e00 to 0x1fff inclusive.
	 * No symbol key is a case in virtualToGBMMIKey, so all of them map to GBMMIKey.KEY_NULL.
	 */
	public static final int	KEY_SYMBOL_MAX						= 0x1fff;

	/**
	 * Takes an int, so the short constants used as case labels are widened before comparison. The
	 * negative short-cast mode keys are not labels, so they reach the default. For example,
	 * virtualToGBMMIKey('a') returns 97, KEY_ENTER gives GBMMIKey.KEY_OK, and KEY_SPACE gives
	 * GBMMIKey.KEY_NULL.
	 */
	public static int virtualToGBMMIKey (int key)
	{
		// Every case label must be a distinct compile-time constant, so adding a key whose value
		// equals one already listed here fails to compile.
		switch (key)
		{
			// Digits through KEY_SEPARATOR form one fall-through group with no statements between
			// labels, so each of them reaches the single return of the key itself.
			case KEY_0:
			case KEY_1:
			case KEY_2:
			case KEY_3:
			case KEY_4:
			case KEY_5:
			case KEY_6:
			case KEY_7:
			case KEY_8:
			case KEY_9:

			case KEY_LC_A:
			case KEY_LC_B:
			case KEY_LC_C:
			case KEY_LC_D:
			case KEY_LC_E:
			case KEY_LC_F:
			case KEY_LC_G:
			case KEY_LC_H:
			case KEY_LC_I:
			case KEY_LC_J:
			case KEY_LC_K:
			case KEY_LC_L:
			case KEY_LC_M:
			case KEY_LC_N:
			case KEY_LC_O:
			case KEY_LC_P:
			case KEY_LC_Q:
			case KEY_LC_R:
			case KEY_LC_S:
			case KEY_LC_T:
			case KEY_LC_U:
			case KEY_LC_V:
			case KEY_LC_W:
			case KEY_LC_X:
			case KEY_LC_Y:
			case KEY_LC_Z:

			case KEY_UC_A:
			case KEY_UC_B:
			case KEY_UC_C:
			case KEY_UC_D:
			case KEY_UC_E:
			case KEY_UC_F:
			case KEY_UC_G:
			case KEY_UC_H:
			case KEY_UC_I:
			case KEY_UC_J:
			case KEY_UC_K:
			case KEY_UC_L:
			case KEY_UC_M:
			case KEY_UC_N:
			case KEY_UC_O:
			case KEY_UC_P:
			case KEY_UC_Q:
			case KEY_UC_R:
			case KEY_UC_S:
			case KEY_UC_T:
			case KEY_UC_U:
			case KEY_UC_V:
			case KEY_UC_W:
			case KEY_UC_X:
			case KEY_UC_Y:
			case KEY_UC_Z:

			// These four keys are listed ahead of the consecutive phonetic run. The order of
			// labels within a fall-through group does not change the result.
			case KEY_PHONETIC_26_38:
			case KEY_PHONETIC_26_39:
			case KEY_PHONETIC_26_40:
			case KEY_PHONETIC_26_41:

			case KEY_PHONETIC_26_1:
			case KEY_PHONETIC_26_2:
			case KEY_PHONETIC_26_3:
			case KEY_PHONETIC_26_4:
			case KEY_PHONETIC_26_5:
			case KEY_PHONETIC_26_6:
			case KEY_PHONETIC_26_7:
			case KEY_PHONETIC_26_8:
			case KEY_PHONETIC_26_9:
			case KEY_PHONETIC_26_10:
			case KEY_PHONETIC_26_11:
			case KEY_PHONETIC_26_12:
			case KEY_PHONETIC_26_13:
			case KEY_PHONETIC_26_14:
			case KEY_PHONETIC_26_15:
			case KEY_PHONETIC_26_16:
			case KEY_PHONETIC_26_17:
			case KEY_PHONETIC_26_18:
			case KEY_PHONETIC_26_19:
			case KEY_PHONETIC_26_20:
			case KEY_PHONETIC_26_21:
			case KEY_PHONETIC_26_22:
			case KEY_PHONETIC_26_23:
			case KEY_PHONETIC_26_24:
			case KEY_PHONETIC_26_25:
			case KEY_PHONETIC_26_26:
			case KEY_PHONETIC_26_27:
			case KEY_PHONETIC_26_28:
			case KEY_PHONETIC_26_29:
			case KEY_PHONETIC_26_30:
			case KEY_PHONETIC_26_31:
			case KEY_PHONETIC_26_32:
			case KEY_PHONETIC_26_33:
			case KEY_PHONETIC_26_34:
			case KEY_PHONETIC_26_35:
			case KEY_PHONETIC_26_36:
			case KEY_PHONETIC_26_37:


			// Returning the argument unchanged gives these keys to the caller in this class's own
			// numbering, with no case folding or remapping.
			case KEY_SEPARATOR:
				return (key);

			// Enter (0x1015) and Back (0x1013) are the only keys in the command band that are
			// converted to non-null GBMMIKey codes.
			case KEY_ENTER:
				return GBMMIKey.KEY_OK;

			case KEY_BACK:
				return GBMMIKey.KEY_Back;

			// Any other value, including negative ones, mode switches, symbols and
			// KEY_CAND_SEPARATOR, yields GBMMIKey.KEY_NULL, so the method returns a value for
			// every int and never throws.
			default:
				return GBMMIKey.KEY_NULL;
		}
	}
}
