/*
 * Loads a drawable resource at an exact size in two passes: it first reads only the image bounds,
 * then decodes with a sample size chosen from them to save memory. The decoded result is then
 * scaled to the requested width and height.
 */
package com.caltaro.thermometer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ScaledBitmapLoader
{
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) 
		{
			// the sample size is taken from the shorter edge of the image
			if (width > height) 
			{
				// A 1200x2400 image for 400x800 gives 1200/400 = 3; BitmapFactory rounds sample
				// sizes down to a power of two, so the image decodes at half size.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} 
			else 
			{
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
	    return inSampleSize;
	}

	public static Bitmap loadScaled(Resources resources, int resourceID, int width, int height)
	{
		Bitmap result = decodeSampled(resources, resourceID, width, height);
		return Bitmap.createScaledBitmap(result, width, height, true);
	}
	
	private static Bitmap decodeSampled(Resources resources, int resourceID, int width, int height)
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(resources, resourceID, options);
	    
	    options.inSampleSize = calculateInSampleSize(options, width, height);
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(resources, resourceID, options);
	}
}
