/*
 * Holds a global debug switch that any code can read or set.
 */
package com.pelvotix.deviceinfo.proxy;

public class Config {

	public static boolean DEBUG = false;

}
