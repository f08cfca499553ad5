/*
 * Reads and writes the app's persisted values (calibration position, rated flag and info-dialog
 * count) in one private SharedPreferences file. Each getter returns its default when the key is
 * missing, and each setter commits synchronously.
 */
package com.caltaro.thermometer;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore
{
	/**
	 * MODE_PRIVATE keeps the file private to the app, and commit writes synchronously. The value is a
	 * spinner position, with 20 meaning no offset.
	 */
	public final static void saveCalibration(Context context, int calibration)
	{
		SharedPreferences settings = context.getSharedPreferences("THERMOMETR",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("CALIBRATION", calibration);
		editor.commit();
	}

	public final static boolean isAppRated(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("THERMOMETR",Context.MODE_PRIVATE);
		// False until markAppRated runs, so a fresh install can see the rating prompt.
		return settings.getBoolean("APPRATE", false);
	}
	
	public final static void markAppRated(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("THERMOMETR",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("APPRATE", true);
		editor.commit();
	}
	// calibration is stored as the spinner position; the default position is 14
	public final static int getCalibration(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("THERMOMETR",Context.MODE_PRIVATE);
		return settings.getInt("CALIBRATION", 14);
	}
	
	public final static int getInfoShowCount(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("THERMOMETR",Context.MODE_PRIVATE);
		// The count is 0 until the info dialog has been shown.
		return settings.getInt("INFO_SHOW", 0);
	}
	
	public final static void incrementInfoShowCount(Context context)
	{
		// Reads the count and writes count+1 as two separate steps, so 0 becomes 1 on the first
		// call.
		int count = getInfoShowCount(context);
		SharedPreferences settings = context.getSharedPreferences("THERMOMETR",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("INFO_SHOW", ++count);
		editor.commit();
	}
}
