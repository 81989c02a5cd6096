/*
 * Key action codes 0, 1 and 2 for down, up and long press.
 */
package com.oppo.guobi.gbime.engine;

public class GBMMIKeyType {

	public static final int Down = 0;
	public static final int Up = 1;
	public static final int LongPress = 2;
}
