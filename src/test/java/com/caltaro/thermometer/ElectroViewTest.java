/*
 * Robolectric tests of ElectroView's drawing. They check where the level falls on the frame, the
 * texts drawn, how the delayed draw thread reacts to a surface that goes away early, and the text
 * colour picked for each band of ten degrees. Each view comes from a started ElectroActivity with
 * calibration 20, so the shown value equals the value set.
 */
package com.caltaro.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElectroViewTest
{
	private ElectroView launchView()
	{
		Activity activity = Robolectric.buildActivity(ElectroActivity.class).setup().get();
		// no offset
		SettingsStore.saveCalibration(activity, 20);
		return (ElectroView)activity.findViewById(R.id.electroView);
	}
	
	@Test
	public void drawsTheLevelAndBothScalesOnTheScaledBackground() throws Exception
	{
		ElectroView view = launchView();
		view.setTemperature(10);
		// 10 °C lies halfway between -32 at y 443 and 52 at y 53, so the level is at y 248
		FrameHolder surface = FrameHolder.drawFrame(view, 400, 640);
		Bitmap frame = surface.frame;
		// Rows 247 and 248 sit on either side of the level, so these checks pin it to the exact
		// row on the 400 by 640 frame.
		assertEquals(0xFF061428, frame.getPixel(0, 0));
		assertEquals(0xFF061428, frame.getPixel(399, 247));
		assertEquals(0xFF1A4870, frame.getPixel(0, 248));
		assertEquals(0xFF1A4870, frame.getPixel(399, 639));
		assertEquals(Arrays.asList("50\u00b0F", "10\u00b0C"), surface.texts);
	}
	
	@Test
	public void aSurfaceDestroyedWithinTheDelayStartsNoDrawThread()
	{
		ElectroView view = launchView();
		FrameHolder surface = new FrameHolder(400, 640);
		view.holder = surface;
		view.surfaceCreated(surface);
		// Destroyed before the 50 ms delay runs out, so when idling passes the delay there is no
		// surface and drawThread must stay null.
		view.surfaceDestroyed(surface);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertNull(view.drawThread);
	}
	
	@Test
	public void textColourFollowsTenDegreeBands()
	{
		ElectroView view = launchView();
		// Pairs of temperature and expected index into the first theme's colours. Band edges fall
		// at multiples of ten, -31 takes index 1, and 50 takes index 0.
		int[][] bands = {{-31, 1}, {-30, 2}, {-21, 2}, {-20, 3}, {-11, 3}, {-10, 4}, {-2, 4}, {0, 5}, {49, 9}, {50, 0}};
		for(int[] band : bands)
		{
			view.setTemperature(band[0]);
			assertEquals("at "+band[0], view.themeColors[0][band[1]], view.textPaint.getColor());
		}
	}
}
