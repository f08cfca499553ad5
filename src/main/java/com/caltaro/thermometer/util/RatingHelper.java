/*
 * Opens a store page with a view intent, trying the store app's market link first and the web link
 * second. One lazily created instance is shared through getInstance.
 */
package com.caltaro.thermometer.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RatingHelper
{
	private static RatingHelper instance;
	
	/**
	 * The context is not read. The first call creates the instance and later calls return that
	 * same one.
	 */
	public static RatingHelper getInstance(Context context)
	{
		if(instance == null)
			instance = new RatingHelper();
		return instance;
	}
	
	/**
	 * Called at each start of the main screen. Nothing reads a record of starts, so it only makes
	 * the shared helper ready.
	 */
	public static void onAppStart(Context context)
	{
		getInstance(context);
	}
	
	/**
	 * Opens the store app's page, or the web page where no app handles the market link.
	 */
	public void openRateLink(Activity activity, String marketLink, String webLink)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)));
		}
		catch(ActivityNotFoundException ex)
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
		}
	}
}
