package com.oppo.guobi.gbime.engine;

/**
 * Constants for the English engine. Its error codes only partly match GBChnEngineReturn: both use
 * -1 and -30, but invalid char is -19 here and -9 there. Keep the two sets apart.
 */
public class GBLatinEngineDefine {
    
	// GuoBi input engine internal define
	public static final int	EN_INPUT_MAX_LEN			= 31;
	public static final int	EN_WORD_MAX_LEN				= 31;
	public static final int	EN_CANDIDATE_MAX_COUNT		= 10;	// define the buffer size in AEN_CANDIDATE
	public static final int	EN_MAX_DESIRE_COUNT			= 10;
	public static final int	EN_MAX_DESIRE_LEN			= 255;
	// Guobi English Input Engine: return define
	public static final int	EBEN_OK						= 0;
	public static final int	EBEN_FAILED					= -1;
	/**
	 * This has the same value as EBEN_TEST_IS_MAX_COUNT, so a -100 result cannot tell the two
	 * apart.
	 */
	public static final int	EBEN_INVALID_INDEX			= -100;
	/**
	 * This aliases success, so a 0 result means both.
	 */
	public static final int	EBEN_NULL					= EBEN_OK;
	public static final int	EBEN_NOTINIT				= -2;
	public static final int	EBEN_PEBIS_NULL				= -3;
	public static final int	EBEN_INVALID_INPUT_LEN		= -4;
	public static final int	EBEN_INVALID_DESIRE_LEN		= -5;

	public static final int	EBEN_INVALID_STATUS			= -7;
	public static final int	EBEN_NO_MATCH				= -8;
	public static final int	EBEN_INVALID_INVOKE			= -9;
	public static final int	EBEN_NO_WORD				= -10;

	public static final int	EBEN_INVALID_DESIRE			= -12;
	public static final int	EBEN_INVALID_DESIRE_COUNT	= -13;

	public static final int	EBEN_NO_DATA_FILE			= -14;
	public static final int	EBEN_INVALID_DATA_FORMAT	= -15;
	public static final int	EBEN_FAILED_ALLOC_MEM		= -16;
	public static final int	EBEN_CORRUPTED_DATA_FILE	= -17;
	public static final int	EBEN_MISS_DATA				= -18;

	public static final int	EBEN_INVALID_CHAR			= -19;
	public static final int	EBEN_WORD_TOO_LONG			= -20;
	public static final int	EBEN_NULL_WORD				= -21;
	public static final int	EBEN_SH_NO_SPACE			= -22;
	public static final int	EBEN_WORD_EXISTS			= -23;
	public static final int	EBEN_INVALID_VALIDCHAR		= -24;

	public static final int	EBEN_DATA_MISMATCH			= -25;
	public static final int	EBEN_SH_BUFFER_TO_SMALL		= -26;
	public static final int	EBEN_SH_CORRUPT_DATA		= -27;
	public static final int	EBEN_SH_INVALID_ADDRESS		= -28;

	public static final int	EBEN_SH_NOT_INIT			= -30;

	public static final int	EBEN_SH_INVALID_WORD		= -32;
	public static final int	EBEN_SH_SPACE_NOT_ENOUGH	= -33;
	public static final int	EBEN_SH_DUPLICATE			= -34;
	public static final int	EBEN_SH_PHRASE_INVALID_LENGTH = -35;
	public static final int	EBEN_DATA_MISMATCH_NEED_FREQ = -36;
	public static final int	EBEN_DATA_MISMATCH_DONT_NEED_FREQ = -37;
	public static final int	EBEN_DATA_MISMATCH_NEED_26		= -38;

	public static final int	EBEN_TEST_IS_MAX_COUNT		= -100;
	// Guobi English Input Engine: Definition for SpellHelp.
	public static final int	EN_WORD_EXISTS				= 0x02;	// The word exists in the UDB.
	public static final int	EN_WORD_EXISTS_AS_HEADER	= 0x01;	// The word exists in the UDB as part of other word.
	public static final int	EN_WORD_NO_EXISTS			= 0x00;	// The word does not exist in the UDB as part of any word.
	public static final int	EN_WORD_INVALID				= -1;	// The word is not valid.

	// Engine option flags definition
	public static final int	EN_OPTION_DONT_ADJUST_CHAR_ORDER	= 0x01; // Flag for keeping the character order unadjusted.
	public static final int	EN_OPTION_OUTPUT_FLAG				= 0x0E; // Mask for output flag
	/**
	 * The output modes are values of the 0x0E field, not bits: FCC | CAPITAL gives 0x06, which is
	 * LOWER. To change the mode, replace the field with (opt & ~EN_OPTION_OUTPUT_FLAG) | mode.
	 */
	public static final int	EN_OPTION_OUTPUT_NORMAL				= 0x00; // Flag for normal output.
	public static final int	EN_OPTION_OUTPUT_FCC				= 0x02; // Flag for output with first character capitalized.

	public static final int	EN_OPTION_OUTPUT_CAPITAL			= 0x04; // Flag for output with all chars capitalized.
	public static final int	EN_OPTION_OUTPUT_LOWER				= 0x06; // Flag for output with all chars lowercase.
	public static final int	EN_OPTION_OUTPUT_TOGGLE_FCC			= 0x08; // Flag for output with FCC toggled.

	public static final int	EN_OPTION_OUTPUT_CAPITAL_CHAR		= 0x0A;	// Flag for output with current input character capitalized.
	public static final int	EN_OPTION_OUTPUT_LOWER_CHAR			= 0x0C;	// Flag for output with current input character lowercase.
	/**
	 * For example, char-array output with all capitals and unadjusted order is 0x20 | 0x04 | 0x01
	 * = 0x25.
	 */
	public static final int	EN_OPTION_DONT_ADD_HEADER			= 0x10;
	public static final int	EN_OPTION_OUTPUT_CHAR_ARRAY			= 0x20;	// Flag for array of character array output. 
	public static final int	EN_OPTION_OUTPUT_NUM_CAND			= 0x40;	// Flag for number of candidates output. 

	// output options for the field of status2 in English support
	public static final int	EN_OUTPUT_NORMAL					= EN_OPTION_OUTPUT_NORMAL;
	public static final int	EN_OUTPUT_FCC						= EN_OPTION_OUTPUT_FCC;
	public static final int	EN_OUTPUT_CAPITAL					= EN_OPTION_OUTPUT_CAPITAL;
	public static final int	EN_OUTPUT_LOWER						= EN_OPTION_OUTPUT_LOWER;
	public static final int	EN_OUTPUT_TOGGLE_FCC 				= EN_OPTION_OUTPUT_TOGGLE_FCC;
	// output status for GBEN_Status when in english input mode.
	public static final int	EN_STATUS_SELF_HELP					= 0x01;	// auto copy special mode
}
