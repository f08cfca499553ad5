/*
 * Finds the app's only live wallpaper through the manifest, builds its engine, and checks that the
 * engine, once visible, draws its image over the whole 300 by 500 surface. The static surface is
 * what ShadowEngine hands out as the engine's holder, so the test sets it before each step it
 * wants to watch.
 */
package com.caltaro.thermometer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ElectroWallpaperServiceTest.ShadowEngine.class)
public class ElectroWallpaperServiceTest
{
	static FrameHolder surface;
	
	/**
	 * The host's part that Robolectric lacks: the engine's surface, with a canvas.
	 */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine
	{
		/**
		 * Replaces WallpaperService.Engine.getSurfaceHolder on every engine, since the class's
		 * Config names this shadow.
		 */
		@Implementation
		protected SurfaceHolder getSurfaceHolder()
		{
			return surface;
		}
	}
	
	@Test
	public void pickedWallpaperDrawsItsImageScaledToTheScreenWhenVisible() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> wallpapers = app.getPackageManager().queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0);
		assertEquals(1, wallpapers.size());
		Class<? extends WallpaperService> picked = Class.forName(wallpapers.get(0).serviceInfo.name).asSubclass(WallpaperService.class);
		WallpaperService.Engine engine = Robolectric.setupService(picked).onCreateEngine();
		
		surface = new FrameHolder(300, 500);
		// The size change draws once. Waiting for that frame before swapping in a fresh holder
		// means the frame checked below can only come from becoming visible; a fresh holder is
		// needed anyway, as each one lends only one canvas.
		engine.onSurfaceChanged(surface, 0, 300, 500);
		surface.awaitFrame();
		
		surface = new FrameHolder(300, 500);
		engine.onVisibilityChanged(true);
		Bitmap frame = surface.awaitFrame();
		// Opposite corners share one colour, so the image reaches every edge of the screen size.
		assertEquals(0xFF23395B, frame.getPixel(0, 0));
		assertEquals(0xFF23395B, frame.getPixel(299, 499));
	}
}
