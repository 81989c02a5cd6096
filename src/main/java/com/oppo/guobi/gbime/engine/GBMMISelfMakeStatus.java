/*
 * Sequential status codes 0 to 6: initial and input at 0 and 1, then five UAW-named states at 2 to
 * 6, one Chn and four ALP.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMISelfMakeStatus {
		
	public static final int GBIMS_INITIAL = 0x00000000;
	
	public static final int GBIMS_INPUT = 0x00000001;
	
	public static final int GBIMS_CHN_UAW = 0x00000002;
	
	public static final int GBIMS_ALP_UAW_NO_MORE_CAND = 0x00000003;
	
	public static final int GBIMS_ALP_UAW_BEGIN = 0x00000004;
	
	public static final int GBIMS_ALP_UAW = 0x00000005;
	
	public static final int GBIMS_ALP_UAW_Confirm = 0x00000006;

}
