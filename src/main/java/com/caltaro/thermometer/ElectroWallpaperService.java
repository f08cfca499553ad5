/*
 * Provides a live wallpaper that draws one static image scaled to the surface size. The engine
 * decodes the image when a surface size arrives and none is held, draws it on load and whenever
 * the wallpaper becomes visible, and drops it when the surface is destroyed so the next surface
 * reloads it.
 */
package com.caltaro.thermometer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class ElectroWallpaperService extends WallpaperService 
{
	@Override
	public Engine onCreateEngine() 
	{
		return new WallpaperEngine();
	}

	private class WallpaperEngine extends Engine
	{
		private Bitmap background;
		private Paint paint = new Paint();
		private int width;
		private int height;

		/**
		 * lock keeps draw from reading background while loadBackground replaces it.
		 */
		private Object lock = new Object();
		
		public WallpaperEngine()
		{
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(10f);
		}
		
		private void draw() 
		{
	        SurfaceHolder holder = getSurfaceHolder();
	        Canvas c = null;
	        try 
	        {
	            c = holder.lockCanvas();
	            
	            synchronized (lock) 
	            {
	            	// lockCanvas can return null; the bitmap is drawn only when both exist, and a
	            	// null canvas is never posted.
	            	if(c!=null && background!=null)
	            		c.drawBitmap(background, 0, 0, paint);
				}
	        } 
	        finally 
	        {
	            if(c != null) 
	            	holder.unlockCanvasAndPost(c);
	        }
	    }

		private void loadBackground()
		{
			synchronized (lock) 
            {
            	background = ScaledBitmapLoader.loadScaled(getResources(), R.drawable.wallpaper, width, height);
            }
			draw();
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
			this.width = width;
			this.height = height;
			
			if(background==null)
			{
				loadBackground();
			}

			super.onSurfaceChanged(holder, format, width, height);
		}


		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			background = null;
			System.gc();
		}

		public void onVisibilityChanged(boolean visible)
		{
			if(visible)
			{
				draw();
			}
		}
	}
}
