/*
 * Holds the alphabetic engine's option flags; each is a distinct bit, so several can be ORed into
 * one int and tested with a mask.
 */
package com.oppo.guobi.gbime.engine;

/**
 * Option ids of the alphabetic engine (GBMMIEngineId.GB_ENGINE_ALPHABETIC), the second argument of
 * GBApi.setEngineOption. Each value is a single distinct bit.
 */
public class GBMMIEngineAlphabeticConfig {

    public static int GBALP_INPUTSTRING_IS_FIRST_CANDIDATE = 0x0001;
    public static int GBALP_FIRST_KEY_ASSOC = 0x0002;
    public static int GBALP_SET_AVOID_PATENT_SYMBOL = 0x0004;
    public static int GBALP_CLOSE_AVOID_PATENT = 0x0008;

}
