/*
 * Robolectric tests of the main screen. Each starts it the way a launcher does, through
 * StartApp.launch, and reads it back through FrameHolder.drawFrame, which returns the texts drawn
 * on one frame, Fahrenheit first. They cover the info dialog on the first starts and the ambient
 * sensor and battery as temperature sources with the stored calibration applied. They also cover
 * the theme button, the rating dialog that the theme button brings up, and the round trip to
 * Calibration. Native graphics mode is set so drawn frames hold real pixels.
 */
package com.caltaro.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElectroActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	
	private static ElectroView view(Activity activity)
	{
		return (ElectroView)activity.findViewById(R.id.electroView);
	}
	
	@Test
	public void launcherStartsTheMainScreenAndShowsTheInfoOnTheFirstThreeStarts() throws Exception
	{
		// All four starts share one test and its stored settings, so the count of starts carries
		// from one launch to the next. Dialog 0 shows on starts 1 to 3 and is never created on the
		// 4th.
		for(int start = 1; start <= 4; start++)
		{
			Activity activity = StartApp.launch().get();
			assertTrue(activity instanceof ElectroActivity);
			assertNotNull(view(activity));
			assertEquals("Calibration", ((Button)activity.findViewById(R.id.button_calibration)).getText().toString());
			assertEquals("Orange", ((Button)activity.findViewById(R.id.button_theme)).getText().toString());
			
			AlertDialog info = (AlertDialog)shadowOf(activity).getDialogById(0);
			if(start <= 3)
			{
				assertTrue(info.isShowing());
				String message = shadowOf(info).getMessage().toString();
				// The check for '<' fails if markup reaches the dialog as literal characters.
				assertTrue(message, message.startsWith("Thermometer shows") && !message.contains("<"));
			}
			else
			{
				assertNull(info);
			}
		}
	}
	
	@Test
	public void sensorReadingsAreShownCalibratedAndFollowOnlyTheAmbientSensor() throws Exception
	{
		SensorManager sensors = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
		Sensor ambient = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
		shadowOf(sensors).addSensor(ambient);
		ActivityController<? extends Activity> controller = StartApp.launch();
		ElectroActivity activity = (ElectroActivity)controller.get();
		// Registration is done by the time setup returns, so the listener is in place before any
		// event is sent.
		assertTrue(shadowOf(sensors).hasListener(activity, ambient));
		
		// tenths beyond ±70: 235 is 23 °C, shown with the default calibration of -6
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[]{235f}).build());
		// 17 °C is 62.6 °F and is shown as 62, so the fraction is dropped, not rounded.
		assertEquals(Arrays.asList("62\u00b0F", "17\u00b0C"), FrameHolder.drawFrame(view(activity), 200, 320).texts);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[]{-70f}).build());
		// temperature holds the reading before calibration. -70 lies within ±70 and is taken as
		// whole degrees, while -71 lies outside and is read as tenths, -7.1, kept as -7.
		assertEquals(-70, view(activity).temperature);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ambient, new float[]{-71f}).build());
		assertEquals(-7, view(activity).temperature);
		
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		// Sent straight to the listener from a light sensor. The 40 is ignored, because only
		// ambient temperature events change the reading.
		activity.onSensorChanged(SensorEventBuilder.newBuilder(light, new float[]{40f}).build());
		assertEquals(-7, view(activity).temperature);
		
		controller.pause();
		// Pausing removes the activity from every sensor.
		assertFalse(shadowOf(sensors).hasListener(activity));
	}
	
	@Test
	public void withoutASensorTheBatteryTemperatureIsShown() throws Exception
	{
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		ActivityController<? extends Activity> controller = StartApp.launch();
		// With no ambient sensor added, the resumed activity has a receiver for battery broadcasts
		// instead.
		assertTrue(shadowOf(app).hasReceiverForIntent(battery));
		
		app.sendBroadcast(battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
		// The broadcast arrives through the main looper. 315 tenths is 31 °C, and the default
		// offset of -6 shows 25 °C, which is 77 °F.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("77\u00b0F", "25\u00b0C"), FrameHolder.drawFrame(view(controller.get()), 200, 320).texts);
		
		controller.pause();
		assertFalse(shadowOf(app).hasReceiverForIntent(battery));
	}
	
	private static int colorOf(Button button)
	{
		// getCurrent picks the drawable for the button's current state. The cast holds only while
		// that drawable is a GradientDrawable, and its colour list's default colour is returned.
		return ((GradientDrawable)button.getBackground().getCurrent()).getColor().getDefaultColor();
	}
	
	@Test
	public void themeButtonFlipsBetweenBlueAndOrange() throws Exception
	{
		Activity activity = StartApp.launch().get();
		Button theme = (Button)activity.findViewById(R.id.button_theme);
		Button calibration = (Button)activity.findViewById(R.id.button_calibration);
		ElectroView view = view(activity);
		// Set before the flips so the text colour can be compared under both themes.
		view.setTemperature(31);
		// Read before any tap, so this is the colour the buttons start with and must return to.
		int blue = colorOf(theme);
		
		// The label names the theme a tap switches to, so once orange is on it offers Blue.
		theme.performClick();
		assertEquals("Blue", theme.getText().toString());
		assertEquals(0xFFB85A0A, colorOf(theme));
		assertEquals(0xFFB85A0A, colorOf(calibration));
		// 31 - 6 = 25 °C: the orange theme's colour for 20 to 29
		assertEquals(view.themeColors[1][7], view.textPaint.getColor());
		assertEquals(0xFF1C0C02, FrameHolder.drawFrame(view, 200, 320).frame.getPixel(5, 5));
		
		theme.performClick();
		assertEquals("Orange", theme.getText().toString());
		assertEquals(blue, colorOf(theme));
		assertEquals(blue, colorOf(calibration));
		assertEquals(view.themeColors[0][7], view.textPaint.getColor());
	}
	
	// a dialog's buttons answer through the main looper
	private static void tap(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * A tap on the theme button is also what brings up the rating dialog, id 1. getDialogById
	 * returns null when the activity never created it.
	 */
	private AlertDialog tapThemeForRateDialog(Activity activity)
	{
		activity.findViewById(R.id.button_theme).performClick();
		return (AlertDialog)shadowOf(activity).getDialogById(1);
	}
	
	@Test
	public void rateNowMarksTheAppRatedAndOpensItsStorePage() throws Exception
	{
		Activity activity = StartApp.launch().get();
		AlertDialog rate = tapThemeForRateDialog(activity);
		assertTrue(rate.isShowing());
		
		tap(rate, AlertDialog.BUTTON_POSITIVE);
		assertTrue(SettingsStore.isAppRated(activity));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The market link names this app's own package.
		assertEquals("market://details?id=com.caltaro.thermometer", store.getDataString());
		
		// once rated, no activity offers it again
		assertNull(tapThemeForRateDialog(StartApp.launch().get()));
	}
	
	@Test
	public void rateNowOpensTheWebPageWhereNoStoreAppAnswers() throws Exception
	{
		String web = "https://play.google.com/store/apps/details?id=com.caltaro.thermometer";
		// checkActivities makes startActivity throw ActivityNotFoundException for intents nothing
		// resolves. Only the web link gets a resolver here, so the market intent fails and only
		// the web intent can start.
		shadowOf(app).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		Activity activity = StartApp.launch().get();
		
		tap(tapThemeForRateDialog(activity), AlertDialog.BUTTON_POSITIVE);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}
	
	@Test
	public void rateLaterClosesTheDialogOncePerActivity() throws Exception
	{
		Activity activity = StartApp.launch().get();
		AlertDialog rate = tapThemeForRateDialog(activity);
		tap(rate, AlertDialog.BUTTON_NEGATIVE);
		// Later only closes the dialog: nothing is stored and nothing is started.
		assertFalse(rate.isShowing());
		assertFalse(SettingsStore.isAppRated(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		// The same activity hands back its earlier dialog, still closed, so a second theme tap
		// does not show it again; a new activity does.
		assertFalse(tapThemeForRateDialog(activity).isShowing());
		assertTrue(tapThemeForRateDialog(StartApp.launch().get()).isShowing());
	}
	
	@Test
	public void calibrationButtonOpensCalibrationAndItsOffsetIsShownOnReturn() throws Exception
	{
		ActivityController<? extends Activity> controller = StartApp.launch();
		Activity activity = controller.get();
		view(activity).setTemperature(25);
		
		activity.findViewById(R.id.button_calibration).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The extra carries the reading before calibration, 25, not the 19 shown with the default
		// offset.
		assertEquals(Calibration.class.getName(), intent.getComponent().getClassName());
		assertEquals(25, intent.getIntExtra("TEMPERATURE", 0));
		
		controller.pause();
		// Position 23 is picked directly while the main screen is paused, as if chosen on the
		// Calibration screen. The resumed screen then draws with the new offset of +3.
		Robolectric.buildActivity(Calibration.class, intent).setup().get().onItemSelected(null, null, 23, 23);
		controller.resume();
		// 25 + (23 - 20)
		assertEquals(Arrays.asList("82\u00b0F", "28\u00b0C"), FrameHolder.drawFrame(view(activity), 200, 320).texts);
	}
}
