/*
 * Robolectric tests of the Calibration screen, opened with a TEMPERATURE extra as the main screen
 * sends it. The first test pins how spinner positions map to offsets and the two labels they
 * drive. The second checks the row of other-app icons set up by CrossPromo, their store links, and
 * how they hide once a package is installed.
 */
package com.caltaro.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest
{
	/**
	 * setup() takes the activity through create, start and resume, so its views are laid out and
	 * filled when the test reads them.
	 */
	private ActivityController<Calibration> open(int temperature)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Calibration.class).putExtra("TEMPERATURE", temperature);
		return Robolectric.buildActivity(Calibration.class, intent).setup();
	}
	
	private static String text(Calibration activity, int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}
	
	@Test
	public void spinnerPickIsStoredAndTheLabelFollows()
	{
		Calibration activity = open(25).get();
		Spinner spinner = (Spinner)activity.findViewById(R.id.spinner1);
		// 41 positions cover offsets -20 to +20, and position 20 is no offset. The default
		// position 14 is therefore -6, which turns the reading of 25 into 19.
		assertEquals(41, spinner.getCount());
		assertEquals("0 \u00b0C", spinner.getItemAtPosition(20).toString());
		assertEquals(14, spinner.getSelectedItemPosition());
		assertEquals("25\u00b0C/77\u00b0F", text(activity, R.id.tv_actualTemp));
		assertEquals("19\u00b0C/66\u00b0F", text(activity, R.id.tv_afterCalTemp));
		
		spinner.setSelection(40);
		// The spinner reports a new selection through the main looper, so the looper is idled
		// before the stored value and the label are read. Position 40 is +20, giving 45 °C.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, SettingsStore.getCalibration(activity));
		assertEquals("45\u00b0C/113\u00b0F", text(activity, R.id.tv_afterCalTemp));
		
		// without the extra the reading is 20
		Calibration plain = Robolectric.buildActivity(Calibration.class).setup().get();
		((Spinner)plain.findViewById(R.id.spinner1)).setSelection(0);
		// Idled for the selection made just above. Position 0 is -20, so the reading of 20 shows
		// as 0 °C and 32 °F, whatever position was stored before.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20\u00b0C/68\u00b0F", text(plain, R.id.tv_actualTemp));
		assertEquals("0\u00b0C/32\u00b0F", text(plain, R.id.tv_afterCalTemp));
	}
	
	@Test
	public void otherAppSlotsOpenTheirStorePagesAndHideOnceInstalled()
	{
		ActivityController<Calibration> controller = open(25);
		Calibration activity = controller.get();
		int[] slots = {R.id.iv_othergames1, R.id.iv_othergames2, R.id.iv_othergames3, R.id.iv_othergames4};
		for(int slot : slots)
		{
			assertNotNull(((ImageView)activity.findViewById(slot)).getDrawable());
			assertEquals(View.VISIBLE, activity.findViewById(slot).getVisibility());
		}
		
		// The first slot stands for CrossPromo's second entry. No store-app check is switched on
		// here, so the market link itself is started.
		activity.findViewById(R.id.iv_othergames1).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.caltaro.placeholder1", store.getDataString());
		
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.caltaro.placeholder2";
		// Only the second placeholder is installed. A pause and resume is enough for the screen to
		// hide that slot while the first stays visible.
		shadowOf(activity.getPackageManager()).installPackage(installed);
		controller.pause().resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_othergames1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_othergames2).getVisibility());
	}
}
