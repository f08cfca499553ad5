/*
 * Finds the app's one widget provider through the manifest, places two of its widgets with
 * Robolectric's widget manager, and checks that tapping the image in each one starts the main
 * screen.
 */
package com.caltaro.thermometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ElectroWidgetProviderTest
{
	@Test
	public void eachPlacedWidgetOpensTheMainScreenOnATap() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> providers = app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), 0);
		assertEquals(1, providers.size());
		Class<? extends AppWidgetProvider> provider = Class.forName(providers.get(0).activityInfo.name).asSubclass(AppWidgetProvider.class);
		
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// createWidgets runs the provider's update for the new ids, so each view already carries
		// its click intent. getNextStartedActivity hands back started activities one at a time, so
		// each tap is checked on its own.
		for(int id : widgets.createWidgets(provider, R.layout.electro_appwidget, 2))
		{
			widgets.getViewFor(id).findViewById(R.id.iv_widget).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(ElectroActivity.class.getName(), started.getComponent().getClassName());
		}
	}
}
