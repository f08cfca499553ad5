/*
 * Gives the tests a single way to start the app, launch, which follows the manifest's launcher
 * entry instead of naming an activity. It also holds a start test that feeds in a battery reading,
 * draws one 480 by 800 frame and writes it out.
 */
package com.caltaro.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the app under Robolectric as a phone's launcher does, with the
 * battery reading the temperature given as -Dtemperature (°C), saves one frame of the main screen
 * as target/thermometer.png and prints the temperatures shown. Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	/**
	 * Starts the manifest's MAIN/LAUNCHER activity with the launcher's intent.
	 */
	static ActivityController<? extends Activity> launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric resolves this from the manifest. The intent's component names the activity
		// to build, so a different launcher activity needs no change here.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() returns with the activity resumed and visible.
		return Robolectric.buildActivity(main, intent).setup();
	}
	
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Defaults to 25 °C when the property is absent; a value that is not an integer makes
		// parseInt throw.
		int reading = Integer.parseInt(System.getProperty("temperature", "25"));
		// the battery's sticky broadcast, in tenths of a degree
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, reading*10));
		
		Activity activity = launch().get();
		// Lets the main looper deliver the battery broadcast before the frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		
		FrameHolder surface = FrameHolder.drawFrame((ElectroView)activity.findViewById(R.id.electroView), 480, 800);
		// The target directory must already exist under the working directory, or opening the
		// stream fails.
		try(FileOutputStream out = new FileOutputStream("target/thermometer.png"))
		{
			surface.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: "+String.join(" ", surface.texts)+" (frame saved as target/thermometer.png)");
	}
}
