/*
 * Integer identifiers for three engines; value 2 is not defined.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMIEngineId {
	
	public static final int GB_ENGINE_CHINESE = 0;
	
	public static final int GB_ENGINE_ALPHABETIC = 1;
	
	public static final int GB_ENGINE_FUNCTION = 3;

}
