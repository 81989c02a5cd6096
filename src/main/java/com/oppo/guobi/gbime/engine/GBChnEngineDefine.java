package com.oppo.guobi.gbime.engine;

public class GBChnEngineDefine {
	public static final int	EB_MIN_SH_DATA_LEN				= 5 * 1024;	// 5 K
	
	// The following flags are some definitions used internal the engine.
	public static final int	FOUND_NONE						= 0;		// Indicating that nothing was found in the guobi library.
	public static final int	FOUND_EXACTLY					= 1;		// Indicating that the whole input was found in the guobi library.
	public static final int	FOUND_PART						= 2;		// Indicating that part of the input was found in the guobi library.
	
	// input method define.
	public static final int	EB_INPUT_METHOD_NUM				= 7;		// 7

	/**
	 * Ids run from 1 to 7 and 0 is not a method, so iterate from 1 through EB_INPUT_METHOD_MAX
	 * inclusive.
	 */
	public static final int	EB_INPUT_METHOD_PINYIN			= 1;		// 拼音和拼音首字母
	public static final int	EB_INPUT_METHOD_STROKE			= 2;		// 笔数	/ 笔画
	public static final int	EB_INPUT_METHOD_YIN_STROKE		= 3;		// 笔画后接拼音首字母
	public static final int	EB_INPUT_METHOD_CANGJIE			= 4;		// 仓颉
	public static final int	EB_INPUT_METHOD_BPMF			= 5;		// 注音
	public static final int	EB_INPUT_METHOD_JYUTPING		= 6;		// 粤拼
	public static final int	EB_INPUT_METHOD_KOREAN			= 7;		// 韩文
	/**
	 * MAX is tied to NUM, so a new method id needs NUM raised to match.
	 */
	public static final int	EB_INPUT_METHOD_MAX				= EB_INPUT_METHOD_NUM;

	public static final int	EB_INPUT_MAX_LEN				= 32;		// max inputted length
	public static final int	EB_TONE_1						= 1;
	public static final int	EB_TONE_2						= 2;
	public static final int	EB_TONE_3						= 3;
	public static final int	EB_TONE_4						= 4;
	public static final int	EB_TONE_5						= 5;
	public static final int	EB_TONE_6						= 6;

	/**
	 * 32 * 4 = 128; this follows EB_INPUT_MAX_LEN.
	 */
	public static final int	EB_CANDIDATES_MAX_LEN			= EB_INPUT_MAX_LEN * 4;

	/**
	 * This sets the index range for GBApi.selectSyllable: 0..31.
	 */
	public static final int	EB_SYLLABLE_MAX_SELECT			= 32;
	public static final int	EB_SYLLABLE_MAX_LEN				= 12;
	public static final int	EB_COMPONENT_MAX_LEN			= 5;

	public static final int	EB_PHRASE_INPUT_SPLIT			= 35;		// #            

	public static final int	EB_WILDCARD						= 42;		// *
    
	public static final int  CACHE_ARRAY_LENGTH = 20902;


	public static final int	EB_CACHE_ACTION_ALLOC			= 1;
	public static final int	EB_CACHE_ACTION_FREE			= 2;
    
	/**
	 * Each status is a distinct bit. Associate plus pagedown is 0x01 | 0x04 = 0x05, and each state
	 * is tested with AND.
	 */
	public static final int	EB_STATUS_ASSOCIATE				= 0x01;	// in associate mode
	public static final int	EB_STATUS_INTERPUNCTION			= 0x02;	// in interpunction mode
	public static final int	EB_STATUS_PAGEDOWN				= 0x04;	// in pagedown mode
	public static final int	EB_STATUS_PAGEUP				= 0x08;	// in pageup mode
	public static final int     EB_STATUS_INPUT_LONGER          = 0x10;// max input

	/**
	 * A set bit keeps the pair apart. Keeping both h/f and n/l apart is (1 << 3) | (1 << 4) = 24.
	 */
	public static final int	GBCFG_PINYIN_FUZZY_H_F			= 1 << 3;	// 声母h和f不相混,（默认相混）
	public static final int	GBCFG_PINYIN_FUZZY_N_L			= 1 << 4;	// 声母n和l不相混,（默认相混）
	public static final int	GBCFG_PINYIN_FUZZY_NG_N			= 1 << 5;	// 尾音ng和n不相混,（默认相混）
	public static final int	GBCFG_PINYIN_FUZZY_XH_X			= 1 << 6;	// 声母xh和x不相混,（默认相混）
	public static final int	GBCFG_PINYIN_FUZZY_K_G			= 1 << 7;	// 声母k和g不相混,（默认相混）
	public static final int GBCFG_CLOSE_PHRASE              = 1 << 8;       // close phrase function : 0:open  1:close
	/**
	 * The GB_CHARSET_* values 0, 1 and 2 are not bits, so exactly one is chosen and they are never
	 * ORed together.
	 */
	public static final int GBCFG_CHARSET_SET               = 1 << 9;       // Set charset for candidates
	public static final int GB_CHARSET_BIGSET               = 0;
	public static final int GB_CHARSET_GB2312               = 1;
	public static final int GB_CHARSET_BIG5                 = 2;

}
