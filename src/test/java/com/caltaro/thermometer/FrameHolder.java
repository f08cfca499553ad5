/*
 * Stands in for a drawing surface. The first lockCanvas lends a canvas over a bitmap and records
 * every string drawn with drawText, and the first unlockCanvasAndPost releases awaitFrame.
 * drawFrame chains these for an ElectroView, from surface creation through one posted frame to
 * destruction, and callers read frame and texts afterwards.
 */
package com.caltaro.thermometer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that Robolectric lacks: a surface that lends one canvas, on a bitmap of the
 * surface's size, and keeps the texts drawn on it.
 */
class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder
{
	final Bitmap frame;
	final List<String> texts = new ArrayList<String>();
	/**
	 * A count of one: the first post opens awaitFrame, and later posts change nothing.
	 */
	private final CountDownLatch posted = new CountDownLatch(1);
	/**
	 * Changed only under lockCanvas's lock. Once it is true every later lock returns null, so a
	 * draw thread gets one frame only.
	 */
	private boolean lent = false;
	
	FrameHolder(int width, int height)
	{
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Gives the view a surface of this size, lets its draw thread draw one frame, then destroys
	 * the surface.
	 */
	static FrameHolder drawFrame(ElectroView view, int width, int height) throws InterruptedException
	{
		FrameHolder surface = new FrameHolder(width, height);
		view.holder = surface;
		view.surfaceCreated(surface);
		view.surfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
		// the draw thread starts 50 ms after the surface is created
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		surface.awaitFrame();
		// Read before surfaceDestroyed so the thread that drew can still be checked. The assertion
		// needs surfaceDestroyed to have ended that thread before it returns.
		Thread thread = view.drawThread;
		view.surfaceDestroyed(surface);
		assertFalse("the draw thread outlived its surface", thread.isAlive());
		return surface;
	}
	
	@Override
	public synchronized Canvas lockCanvas()
	{
		if(lent)
			return null;
		lent = true;
		return new Canvas(frame)
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				// Only this drawText overload is recorded, in drawing order.
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
	}
	
	@Override
	public void unlockCanvasAndPost(Canvas canvas)
	{
		posted.countDown();
	}
	
	Bitmap awaitFrame() throws InterruptedException
	{
		// Waits at most ten seconds for a post, then fails the test.
		assertTrue("no frame was posted", posted.await(10, TimeUnit.SECONDS));
		return frame;
	}
}
