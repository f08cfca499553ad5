/*
 * Fills a row of image views with icons of the maker's other apps, makes each one open that app's
 * store page through RatingHelper, and hides a view while its app is installed. The three arrays
 * are matched by index. Entry 0 is this app and is skipped, so view i always stands for entry i+1.
 * setupOtherGames must run first: it keeps the view ids in the static slots that refreshOtherGames
 * reads, and a refresh before that does nothing.
 */
package com.caltaro.thermometer.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import com.caltaro.thermometer.R;

public class CrossPromo
{
	/**
	 * The maker's apps: id, package and icon at the same index. The first is this app; the other
	 * four are placeholders.
	 */
	private static final int[] IDS = {407, 408, 409, 410, 411};
	private static final String[] PACKAGES = {"com.caltaro.thermometer", "com.caltaro.placeholder1", "com.caltaro.placeholder2", "com.caltaro.placeholder3", "com.caltaro.placeholder4"};
	private static final int[] ICONS = {R.mipmap.ic_launcher_round, R.drawable.othergame1, R.drawable.othergame2, R.drawable.othergame3, R.drawable.othergame4};
	
	// the image views of the last setupOtherGames; slot i shows app i+1
	private static int[] slots;
	
	/**
	 * Linear search of IDS; returns the package at the same index, or null when no id matches.
	 */
	private static String getPackage(int id)
	{
		for(int i = 0; i < IDS.length; i++)
		{
			if(IDS[i] == id)
				return PACKAGES[i];
		}
		return null;
	}
	
	public static String getMarketLink(int id)
	{
		return "market://details?id="+getPackage(id);
	}
	
	public static String getWebLink(int id)
	{
		return "https://play.google.com/store/apps/details?id="+getPackage(id);
	}
	
	public static void setupOtherGames(final Activity activity, int[] imageViewIds)
	{
		slots = imageViewIds;
		// Stops at whichever runs out first. With four view ids, i goes 0 to 3 and covers ids 408
		// to 411; any extra views are left untouched.
		for(int i = 0; i < slots.length && i+1 < IDS.length; i++)
		{
			// Held in a final local because the anonymous listener can capture only final values;
			// the loop index itself changes.
			final int id = IDS[i+1];
			ImageView view = activity.findViewById(slots[i]);
			view.setImageResource(ICONS[i+1]);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					RatingHelper.getInstance(activity).openRateLink(activity, getMarketLink(id), getWebLink(id));
				}
			});
		}
	}
	
	/**
	 * A slot shows only while its app is not installed.
	 */
	public static void refreshOtherGames(Activity activity)
	{
		if(slots == null)
			return;
		for(int i = 0; i < slots.length && i+1 < IDS.length; i++)
		{
			boolean installed = isInstalled(activity, PACKAGES[i+1]);
			activity.findViewById(slots[i]).setVisibility(installed ? View.GONE : View.VISIBLE);
		}
	}
	
	private static boolean isInstalled(Context context, String packageName)
	{
		try
		{
			// Flags 0 ask for no extra details: only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
