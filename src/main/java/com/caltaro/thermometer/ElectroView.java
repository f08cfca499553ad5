/*
 * Draws a thermometer on a SurfaceView from a background thread. Each frame shows a base image,
 * the theme's alternate image revealed below a clip line whose height follows the temperature, and
 * the Celsius and Fahrenheit values. setTemperature turns a raw reading plus the stored
 * calibration offset into that clip line, the text colour and the displayed numbers.
 * surfaceChanged scales the images and derives all positions from the surface size, and the draw
 * thread renders frames in a loop. The field lock guards what both sides touch, and nothing is
 * drawn until ready is set by the first usable surface size.
 */
package com.caltaro.thermometer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ElectroView extends SurfaceView  implements SurfaceHolder.Callback
{
	private static final int TEMP_MAX=52;
	private static final int TEMP_MIN=-32;
	public static final int TEMP_SPAN=TEMP_MAX+Math.abs(TEMP_MIN);
	
	
	SurfaceHolder holder = null;
	
	DrawThread drawThread;
	// posts the delayed start of the draw thread; cleared when the surface is destroyed
	Handler handler;
	Context context;
	Resources resources;
	
	Paint paint;
	TextPaint textPaint;	
	
	/**
	 * Indexed [theme][0] for the base image and [theme][1] for the image shown below the clip
	 * line.
	 */
	Bitmap backgrounds[][];
	public int theme = 0;
	
	private int viewWidth;
	private int viewHeight;
	public int temperature;
	
	
	private int minTempY;
	private int maxTempY;
	
	private int celsius;
	private int fahrenheit;
	private int degreeY;
	private int degreeLeftX;
	private int degreeRightX;
	
		
	/**
	 * One row per theme; column 0 is used for 50°C and above, and columns 1 to 9 for the
	 * ten-degree bands from below -30 up to 49.
	 */
	public int themeColors[][] = {
			  {0xFF0BEEB7, 0xFF0ADBF2, 0xFF0EECDF, 0xFF06ECBB, 0xFF0BEEB7, 0xFF0EEBB6, 0xFF0AD9BB, 0xFF76CCCB, 0xFFB89EBB, 0xFFCC8FB8},
			  {0xFFE87A07,0xFFF6CE31,0xFFE1A60A, 0xFFF89514, 0xFFE87A07, 0xFFE88329, 0xFFF08908, 0xFFD2BE75, 0xFFB7BAAF, 0xFFF9FAB8}
			}; 
	
	public static float pxToDp(float px, Context context)
	{
	    return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
	public static float dpToPx(float dp, Context context)
	{
	    // densityDpi / 160 is pixels per dp, so 10dp is 15px at 240 dpi.
	    return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}
	
	public ElectroView(Context context) 
	{
		super(context);
		init();
	}
	
	public ElectroView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		context = this.getContext();
		resources = context.getResources();
		
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		textPaint = new TextPaint();
	    textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
	    textPaint.setAntiAlias(true);
	}
	
	public void toggleTheme()
	{
		theme++;
		if(theme > 1)
			theme = 0;

        refreshTemperature();
	}
	
	public void refreshTemperature()
	{
        setTemperature(temperature);
	}

	
	public boolean onTouchEvent(MotionEvent event) 
	{    
		return false;
	}
	
	private Object lock = new Object();
	private int clipY;
	private boolean ready = false;
	
	
	private int celsiusToFahrenheit(float temp)
	{
		return ((int)(temp*1.8f)) + 32;
	}
	
	public void setTemperature(int temp)
	{
		// A reading of exactly -1 is displayed as 20.
		if(temp == -1)
		{
			temp = 20;
		}
		
		// The uncalibrated value is kept so that refreshTemperature can re-apply a changed offset.
		temperature = temp;
		
		int calibration = SettingsStore.getCalibration(context)-20;

		temp = temp+calibration;
		
		celsius = temp;
		fahrenheit = celsiusToFahrenheit(celsius);

		int textColor = themeColors[theme][0];
		
		// The bands test the calibrated value; no branch matches 50 and above, so those keep
		// column 0.
		if(temp < -30)
        	textColor = themeColors[theme][1];
        else if(temp < -20)
        	textColor = themeColors[theme][2];
        else if(temp < -10)
        	textColor = themeColors[theme][3];
        else if(temp < 0)
        	textColor = themeColors[theme][4];
        else if(temp < 10)
        	textColor = themeColors[theme][5];
        else if(temp < 20)
        	textColor = themeColors[theme][6];
        else if(temp < 30)
        	textColor = themeColors[theme][7];
        else if(temp < 40)
        	textColor = themeColors[theme][8];
        else if(temp < 50)
        	textColor = themeColors[theme][9];
        
        synchronized (lock)
        {
        	// Linear map of the calibrated value: with minTempY 900 and maxTempY 100, 10°C gives
        	// 900 - 800*42/84 = 500. -32 puts the line at minTempY, 52 at maxTempY, and values
        	// outside that range land beyond them. Before the first surfaceChanged both bounds are
        	// 0, which is why surfaceChanged calls this again.
        	clipY = minTempY-(minTempY-maxTempY)*(temp+Math.abs(TEMP_MIN)) / ElectroView.TEMP_SPAN;
        	textPaint.setColor(textColor);
        }

        DebugLog.log("clipY="+clipY + " minTempY="+minTempY+" maxTempY="+maxTempY);
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// Zero sizes are ignored, and an unchanged size skips the decode and rescale;
		// surfaceDestroyed zeroes the stored size so the next surface reloads.
		if(width <= 0 || height <= 0)
			return;

		if(viewWidth == width && viewHeight==height)
			return;
		
		viewWidth = width;
		viewHeight = height;
		synchronized (lock)
		{
			backgrounds = new Bitmap[2][2];
	        
	        backgrounds[0][0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.bgblue), width, height, true);
	        backgrounds[0][1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.bgbluemax), width, height, true);

	        backgrounds[1][0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.bgorange), width, height, true);
	        backgrounds[1][1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.bgorangemax), width, height, true);

	        minTempY = (int) (height* 0.6929687f);
	        maxTempY = (int) (height* 0.0828125f);
	        
	        textPaint.setTextSize(pxToDp(height* 0.066f, getContext()));
	        
	        degreeY = (int) (height* 0.71796876f);
	        degreeLeftX = (int) (width* 0.36375f);
	        degreeRightX = (int) (width* 0.63f);
	        

			DebugLog.log("DEGREE: degreeLeftX="+degreeLeftX+" degreeRightX="+degreeRightX+" degreeY="+degreeY+" fontH="+pxToDp(height* 0.066f, getContext()));
		}
		// Recomputes clipY now that minTempY and maxTempY exist.
		setTemperature(temperature);

        // drawFrame draws nothing until this first succeeds.
        ready = true;
	}
    
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		if(drawThread == null)
		{
			// from API 23 on the draw thread is started after a short delay
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						drawThread = new DrawThread();
						drawThread.start();
					}
				}, 50);
			}
			else
			{
				drawThread = new DrawThread();
				drawThread.start();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// a start still pending would run after the destroy
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
		if(drawThread!=null)
		{
			drawThread.requestStop();
			try 
			{
				// Waits up to two seconds for the loop to see the stop flag; an interrupt is
				// ignored and teardown continues.
				drawThread.join(2000);
			} 
			catch (InterruptedException e){}
			
		}

		drawThread = null;
		ready = false;
		
		backgrounds = null;
		viewWidth=0;
		viewHeight=0;
	}

	
	
	class DrawThread extends Thread
	{
		boolean running = true;
		
		public void requestStop()
		{
			running = false;
		}
	
		public void drawFrame(Canvas canvas)
		{
			if(!ready)
				return;
			if(canvas==null)
				return;
			if(backgrounds==null)
				return;
			
			// The base image covers the whole surface, and the second image is drawn only from
			// clipY down, so a lower clipY (higher temperature) shows more of it.
			if(backgrounds[theme][0]!=null)
				canvas.drawBitmap(backgrounds[theme][0], 0, 0, paint);

			canvas.save();
			canvas.clipRect(0, clipY, viewWidth, viewHeight);
			if(backgrounds[theme][1]!=null)
				canvas.drawBitmap(backgrounds[theme][1], 0, 0, paint);
	    	canvas.restore();
	    	
	    	String degreeLeft = celsius+"\u00b0C";
	    	String degreeRight = fahrenheit+"\u00b0F";

	        Rect bounds = new Rect();
	        
	        // The Fahrenheit string's bounds set the baseline for both strings; bounds.top is
	        // negative, so subtracting it puts the top of the text at degreeY.
	        textPaint.getTextBounds(degreeRight, 0, degreeRight.length(), bounds);
	        
	        // Fahrenheit ends at degreeLeftX and Celsius starts at degreeRightX, so the two values
	        // sit on either side of the gap between those points.
	        textPaint.setTextAlign(Paint.Align.RIGHT);
	    	canvas.drawText(degreeRight, degreeLeftX, degreeY-bounds.top, textPaint);

	    	textPaint.setTextAlign(Paint.Align.LEFT);
	    	canvas.drawText(degreeLeft,degreeRightX, degreeY-bounds.top, textPaint);
		}
		
		public void run()
		{
			Canvas canvas=null;
			
			while(running)
			{
				try 
				{
					// lockCanvas may return null; drawFrame skips it, and only a non-null canvas
					// is posted.
					canvas = holder.lockCanvas();
					
					// Holding lock while drawing stops setTemperature and surfaceChanged from
					// changing the clip, colour or bitmaps mid-frame.
					synchronized (lock) 
					{
						drawFrame(canvas);
					}
				} 
				finally 
				{
					if (canvas != null) 
					{
						try 
						{
							holder.unlockCanvasAndPost(canvas);
						} 
						catch (Exception e){}
					}
				}
			}
		}
	}
}
