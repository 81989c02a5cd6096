/*
 * Holds nine option flags for the function engine, each a distinct bit, so any set of them can be
 * ORed into one int and tested with a mask.
 */
package com.oppo.guobi.gbime.engine;

/**
 * Option ids of the function engine (GBMMIEngineId.GB_ENGINE_FUNCTION), the second argument of
 * GBApi.setEngineOption. Each value is a single distinct bit.
 */
public class GBMMIEngineFunctionConfig {

    /**
     * Each flag doubles the one before, from 0x0001 up to 0x0100.
     */
    public static int GBFO_Alp_UAW_Confirm = 0x0001;
    public static int GBFO_Alp_Paging_By_Lower = 0x0002;
    public static int GBFO_Alp_Get_Only_Lower = 0x0004;
    public static int GBFO_Alp_UAW = 0x0008;
    public static int GBFO_Alp_Open_Associat = 0x0010;
    public static int GBFO_Alp_UAW_Support_Tchscr = 0x0020;
    public static int GBFO_Open_Chn_2_Mars = 0x0040;
    public static int GBFO_Mars_Char_Random_Cand = 0x0080;
    public static int GBFO_Mars_Word_Random_Cand = 0x0100;

}
