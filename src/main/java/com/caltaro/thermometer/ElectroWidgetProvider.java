/*
 * Makes every placed widget open the main thermometer screen when its image is tapped.
 */
package com.caltaro.thermometer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class ElectroWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		for (int widgetId : appWidgetIds)
		{
        	// Request code 0 and an identical intent mean all the widgets share one PendingIntent.
        	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ElectroActivity.class), 0);
        	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.electro_appwidget);
	        views.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
	        appWidgetManager.updateAppWidget(widgetId, views);
		}
 	}	
}
