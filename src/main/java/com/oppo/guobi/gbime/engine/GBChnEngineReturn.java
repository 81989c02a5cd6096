package com.oppo.guobi.gbime.engine;

/**
 * Success is 0 and every failure code below is negative. 100 and 101 are non-negative
 * non-failures, so a `!= EB_OK` test treats them as errors where `< 0` does not.
 */
public class GBChnEngineReturn {
	/**
	 * EB_NULL, EB_FALSE and EB_OK are all 0, so a 0 result alone cannot say which was meant.
	 */
	public static final int	EB_NULL						= 0;
	public static final int	EB_TRUE						= 1;
	public static final int	EB_FALSE					= 0;
	//	errcode for engine returns
	public static final int	EB_OK						= 0;
	public static final int	EB_EMPTY					= 100;			// could not found any match string.

	public static final int	EB_FAULT_TOLERANT			= 101;
	/**
	 * This has the same value as GBLatinEngineDefine.EBEN_FAILED.
	 */
	public static final int	EB_FAILED					= -1;
    
	// ************************************************* //
	// *** Part 1 : General common error code definition  //
	// ************************************************* //
	public static final int	EB_NOTINIT					= -2;
	public static final int	EB_PEBIS_NULL				= -3;
	public static final int	EB_METHOD_INVALID			= -4;
	public static final int	EB_DESIRE_LEN_INVALID		= -5;

	// ************************************************* //
	// *** Part 2 : PINYIN Engine return error code definition
	// ***for common including latin input // 
	// ************************************************* //

	// if input key code was invalid
	public static final int	EB_KEY_INVALID				= -6;
	// if the engine is in an invaild status
	public static final int	EB_STATUS_ERROR				= -7;

	// the assccocate list is not valid
	public static final int	EB_ASSOC_ISN_ERROR			= -8;

	// if the input key is invalid
	public static final int	EB_INVALID_CHAR				= -9;

	// if the input tone is invalid
	public static final int	EB_INVALID_TONE				= -10;

	// the length of input is invalid
	public static final int	EB_INVALID_INPUT_LEN		= -11;

	// the first input key is a wildcard
	public static final int	EB_FIRST_IS_WILDCARD		= -12;

	// not match to any word in the library
	public static final int	EB_NO_MATCH_WORD			= -13;

	// not match to any component in the library
	public static final int	EB_NO_MATCH_COMPONENT		= -14;
	public static final int	EB_INVALID_SYLLABLE			= -15;
	public static final int	EB_INVALID_SYLLABLE_INDEX	= -16;
	public static final int	EB_INPUT_STRING_NULL		= -17;
	public static final int	EB_DATA_FILE_NOT_FOUND		= -18;
	public static final int	EB_INVALID_DATA_FORMAT		= -19;
	public static final int	EB_FAILED_TO_ALLOC_MEMORY	= -20;
	public static final int	EB_MISS_DATA				= -21;

	public static final int	EB_STROKE_LEN_MISMATCH		= -22;
	public static final int	EB_INVALID_SYLLLABLES_COUNT	= -23;

	// ************************************************* //
	// *** Part 3 :  User database error code definition
	// ***
	// ************************************************* //
	public static final int	EB_SH_BUFFER_TO_SMALL		= -24;
	/**
	 * Codes with the same meaning differ between the engines: this one is -24, but
	 * GBLatinEngineDefine.EBEN_SH_BUFFER_TO_SMALL is -26. Compare a result only with the set of
	 * the engine that returned it.
	 */
	public static final int	EB_SH_CORRUPT_DATA			= -25;
	public static final int	EB_SH_INVALID_ADDRESS		= -26;
	/**
	 * -27, -29 and -31 are not assigned, so the codes are not contiguous.
	 */
	public static final int	EB_SH_NOT_ENOUGH_SPACE		= -28;

	public static final int	EB_SH_NOT_INIT				= -30;

	public static final int	EB_SH_INVALID_WORD			= -32;
	/**
	 * This is distinct from EB_SH_NOT_ENOUGH_SPACE (-28) despite the similar name.
	 */
	public static final int	EB_SH_SPACE_NOT_ENOUGH		= -33;
	public static final int	EB_SH_DUPLICATE				= -34;
	public static final int	EB_SH_PHRASE_INVALID_LENGTH	= -35;

	// ************************************************* //
	// *** Part 4 :  Special function call ,set by user
	// ***
	// ************************************************* //
	public static final int	EB_TO_INPUT_PHRASE			= -36;

	// ************************************************* //
	// *** Part 5 :  Special function parsing  - set by data
	// ***
	// ************************************************* //
	public static final int	EB_DIALECT_DATA_MISSMATCH	= -37;
	public static final int	EB_INVALID_SYLLABLE_TABLE	= -38;

	// close phrase function could not be called in the current status
	public static final int	EB_ERR_CLOSE_PHRASE_FUNC	= -39;

	// extra pack4 data is needed
	public static final int	EB_NEED_EXTRA_PACK4_DATA	= -40;

	// extra pack4 data is not needed
	public static final int	EB_NEED_NO_EXTRA_PACK4_DATA	= -41;

	// ************************************************* //
	// *** Part 6: limited rang error code definition
	// ***
	// ************************************************* //  

	public static final int	EB_TEST_IS_MAX_COUNT		= -1000;
}
