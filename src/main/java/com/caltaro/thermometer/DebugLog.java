/*
 * Writes info-level log lines under one tag, but only while enabled is set.
 */
package com.caltaro.thermometer;

import android.util.Log;

public class DebugLog
{
	public static boolean enabled = false;
	
	public static void log(String text)
	{
		if(enabled)
			Log.i("electro", text);
	}
}
