/*
 * Decodes images from files with optional subsampling and EXIF-based rotation, caches decoded
 * results as JPEG files, and builds rounded solid-colour drawables. decodeImageAsync checks the
 * cache file first and returns a hit at once. Otherwise it downloads http and https paths through
 * AsyncDownloader, or decodes other paths on a new thread through DecodeRunnable. Either way, the
 * result is saved with saveBitmap and passed to the listener.
 */
package com.bralatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtil {
	/**
	 * Reads the EXIF orientation and rotates by 90, 180 or 270 degrees; other orientations, and
	 * any failure, return the input unchanged.
	 */
	public static Bitmap rotateWithEXIF(Bitmap bm, String path) {
		Bitmap bitmap = bm;
		
    	try
		{
			int rotate = 0;
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotate = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotate = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotate = 270;
			if (rotate != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
				// The input is recycled after a rotation, so callers must use only the returned
				// bitmap.
				bm.recycle();
			}
		} catch (Exception e) {}    	
    	
    	return bitmap;
	}

	public static Bitmap decodeImage(String path, int maxWidth) {
    	Bitmap bitmap = null;
		try
		{
			// Zero or less means decode at full size.
			if (maxWidth <= 0) {
		    	bitmap = BitmapFactory.decodeFile(path);
				bitmap = rotateWithEXIF(bitmap, path);
			} else {
		    	BitmapFactory.Options o = new BitmapFactory.Options();
		    	// Reads only the dimensions, allocating no pixels.
		    	o.inJustDecodeBounds = true;
		    	BitmapFactory.decodeFile(path, o);

		    	if (o.outWidth > maxWidth || o.outHeight > maxWidth)
		    	{
			    	// halve the size while it stays at least maxWidth
			    	int width_tmp = o.outWidth
			    	      , height_tmp = o.outHeight;
			    	int scale = 1;
			    	while(true) {
			    		// Halving stops before either side would drop below maxWidth. Example:
			    		// 4000x3000 with maxWidth 800 gives scale 2, since 3000/2 is 1500, but the
			    		// next step's 1500/2 is 750, which is under 800. So the image decodes at
			    		// about 2000x1500.
			    		if (width_tmp / 2 < maxWidth || height_tmp / 2 < maxWidth)
			    			break;
			    		width_tmp /= 2;
			    		height_tmp /= 2;
			    		scale *= 2;
			    	}
		    		
			    	BitmapFactory.Options o2 = new BitmapFactory.Options();
			    	o2.inSampleSize = scale;
		            bitmap = BitmapFactory.decodeFile(path, o2);
		            bitmap = rotateWithEXIF(bitmap, path);
		    	} else 
		    	{
		    		bitmap = BitmapFactory.decodeFile(path);
		    		bitmap = rotateWithEXIF(bitmap, path);
		    	}
			}
	    	
	    	return bitmap;
	    } catch (Exception e) {e.printStackTrace();}
    	return null;
	}
	
	public static Drawable getShape(final float r, final int color, final int border_size, final int border_color) {
        // Three equal colours make the gradient a solid fill.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {color, color, color});
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // Eight values are the x and y radius for each of the four corners, all set to r.
        float[] floats = new float[8];
        for (int i = 0; i < floats.length; i++)
        	floats[i] = r;
        shape.setCornerRadii(floats);
        shape.setGradientCenter(0, 0);
        shape.setStroke(border_size, border_color);
        return shape;
	}
	
	public interface OnDecodeListener {
		void onStart();
		void onDecode(Bitmap bm);
	}
	public static void decodeImageAsync(final Context context, final String path, final int maxWidth, final OnDecodeListener l) {
		try
		{
			// The key covers both path and width, so the same file at different widths is cached
			// separately; for example "a.jpg" with 800 hashes "a.jpg800".
			String key = Util.MD5(path + maxWidth);
			// External cache, in an images subdirectory, is used when storage is mounted;
			// otherwise the file goes straight into the internal cache directory.
			boolean sdcard = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
			String cache = context.getCacheDir() + "/" + key;
			if (sdcard) {
				cache = context.getExternalCacheDir() + "/images/" + key;
				final File outputDir = new File(context.getExternalCacheDir() + "/images");
	        	outputDir.mkdirs();
			}
			final String cachePath = cache;
			Bitmap bm = null;
			try
			{
				// A missing cache file decodes to null, which falls through to a fresh decode.
				bm = BitmapFactory.decodeFile(cachePath);
				bm = rotateWithEXIF(bm, cachePath);
			}
			catch(Exception ex) { bm = null; }
			if (bm != null) {
				// A cache hit is delivered synchronously on the calling thread, without onStart.
				l.onDecode(bm);
				return;
			}
			
			// Bound to the calling thread, which therefore needs a Looper; DecodeRunnable posts
			// its result back through it.
			Handler handler = new Handler();
			if (l != null) {
				l.onStart();
			}
			
			Uri uri = Uri.parse(path);
			String scheme = uri.getScheme();
			if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
				// Downloaded bitmaps are cached and returned as the downloader gives them, with no
				// maxWidth scaling. Any failure reports null to the listener.
				new AsyncDownloader(key, context, path, new AsyncDownloader.AsyncDownloaderDelegate() {
					@Override
					public void onResult(AsyncDownloader downloader, boolean ok) {
						if (ok) {
							try
							{
								Bitmap bitmap = downloader.getBitmap();
								saveBitmap(bitmap, cachePath);
								try { l.onDecode(bitmap); } catch(Exception ex) {}
								return;
							}
							catch(Exception ex) {}
						}
						try { l.onDecode(null); } catch(Exception ex) {}
					}
				}, null).start();
			} else {
				// Non-HTTP paths are decoded on a fresh thread per call.
				Thread thread = new Thread(new DecodeRunnable(path, maxWidth, handler, cachePath, l));
				thread.start();		
			}
		}
		catch(Exception ex) {}
	}
	
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try
		{
			File outFile = new File(path);
			out = new FileOutputStream(outFile);
			
			// Every cached image is re-encoded as JPEG at quality 90 whatever its source format;
			// write failures are ignored.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception ex) {
			
		} finally {
			if (out != null) {
				try	{out.close();} catch (Exception ex) {}
			}
		}
	}
}
