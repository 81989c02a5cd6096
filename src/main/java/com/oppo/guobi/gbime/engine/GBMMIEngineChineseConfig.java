/*
 * Holds integer option codes; most are single-bit flags spanning 0x0008 to 0x20000000, with a
 * short run of sequential codes at 0x4001 to 0x4005. The fields are public static but not final,
 * so any class can reassign them, and they are not compile-time constants usable as switch case
 * labels.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMIEngineChineseConfig {

	public static int GBCFG_PINYIN_FUZZY_H_F = 0x0008;
    public static int GBCFG_PINYIN_FUZZY_N_L = 0x0010;
    public static int GBCFG_PINYIN_FUZZY_NG_N = 0x0020;
    public static int GBCFG_PINYIN_FUZZY_XH_X = 0x0040;
    public static int GBCFG_PINYIN_FUZZY_K_G = 0x0080;
    public static int GBCFG_CLOSE_PHRASE = 0x0100;        
    public static int GBCFG_PY_1_MATCH_FUNC = 0x0200;		
    public static int GBCFG_ONLY_ENTIRE_PHRASE_CAND = 0x0400;    
    public static int GBCFG_SYNTAX = 0x0800;
    public static int GBCFG_FIRST_PAGE_ADD_PHRASE = 0x1000;
    public static int GBCFG_SET_FIRST_CANDIDATE  = 0x2000;
    public static int GBCFG_CHARSET_SET = 0x4000;
    /**
     * These five values are 0x4000 plus 1 to 5, not separate bits: OR-ing 0x4001 with 0x4002 gives
     * 0x4003, the value of GBCFG_SET_STROKE_WILDCHAR_SHOW, so they cannot be combined as flags.
     */
    public static int GBCFG_SET_PHRASE_SPLIT_CHAR = 0x4001;
    public static int GBCFG_SET_STROKE_WILDCARD_CHAR = 0x4002;
    public static int GBCFG_SET_STROKE_WILDCHAR_SHOW = 0x4003;
    public static int GBCFG_SET_PHRASE_LEN_LIMIT = 0x4004;
    public static int GBCFG_SET_JP_MAX_TAIL_MATCH_COUNT = 0x4005;

    /**
     * 0x8000 fills the single bit left between 0x4000 and 0x10000.
     */
    public static int GBCFG_PINYIN_FUZZY_R_L = 0x8000;

    public static int GBCFG_INIT_GET_HIGHEST_FREQ_WORD = 0x10000;        
    public static int GBCFG_ASSOC_NOT_FILL_HIGHEST_FREQ_WORD = 0x20000;
    public static int GBCFG_NOT_ALLOW_USELESS_STROKE = 0x40000;
    public static int GBCFG_CLOSE_ASSOC_PHRASE = 0x80000;
    public static int GBCFG_FIND_ONLY_FULL_MATCHING = 0x100000;
    public static int GBCFG_ASSOCIATE_INTEPCT = 0x200000;
    public static int GBCFG_TRANSLATE_INPUT_STRING = 0x400000;
    public static int GBCFG_OUT_ZI_SYLLABLE = 0x800000;
    public static int GBCFG_CLOSE_COMPONENT = 0x1000000;
    public static int GBCFG_ADD_TRANSLATE_INPUT_STRING_TO_SYLLABLE = 0x2000000;
    public static int GBCFG_ASSOCIATE_HIGH_FREQ = 0x4000000;
    public static int GBCFG_AUTO_JIANPIN = 0x8000000;
    public static int GBCFG_SPLIT_ACC_SYLLABLE = 0x10000000;
    public static int GBCFG_TAIL_ACC_MATCH = 0x20000000;

}
