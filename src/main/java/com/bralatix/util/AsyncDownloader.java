/*
 * Fetches one URL, or an app asset when the string is not a URL, on a shared pool of two threads,
 * and hands the outcome to a delegate through a Handler. Images are saved in the cache directory
 * under the URL's MD5 hex name, next to an .aux marker file whose modification time keeps the copy
 * fresh for two hours. start() queues run(). run() tries the fresh cache first, then sends a
 * conditional GET and stores text or a decoded Bitmap in _data. It then calls the preProcess()
 * hook on the worker thread and finally posts onResult.
 */
package com.bralatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncDownloader
{
	/**
	 * Receives the finished downloader; ok is true exactly when _data is non-null after run().
	 */
	public interface AsyncDownloaderDelegate
	{
		void onResult(AsyncDownloader d, boolean ok);
	}

	/**
	 * AUTO is replaced in run() by IMAGE or TEXT, chosen from the response's Content-Type.
	 */
	public enum ContentType
	{
		AUTO, TEXT, IMAGE
	}

	/**
	 * Assigned when the class loads and again by each constructor, so results are posted to the
	 * looper of the thread that built the most recent instance.
	 */
	private static Handler _handler = new Handler();
	/**
	 * At most two run() calls execute at once across all instances; further start() calls wait in
	 * the pool's queue.
	 */
	private static final ExecutorService _threadPool = Executors.newFixedThreadPool(2); 

	private String _errorMessage;
	private String _mdURL;
	/**
	 * Zero or less makes decodeImage() decode cached images at full size.
	 */
	private int _maxSize;
	/**
	 * Set when the cache marker is fresh but its file fails to decode; run() then leaves out
	 * If-Modified-Since, so the server sends the whole image instead of a 304 that points back at
	 * the unreadable file.
	 */
	private boolean _hitError = false;
	private Context _context;
	private ContentType _contentType;
    private String _identifier; 
	private AsyncDownloaderDelegate _delegate;
	private String _urlString;
	/**
	 * Holds a String for text or asset content, a Bitmap for images, or null while nothing usable
	 * is loaded; run() reports success as _data != null.
	 */
	private Object _data;
    private Object _userData;
    
	/**
	 * Path of the cache file the current Bitmap was decoded from, or null when that decode failed.
	 */
	String _bitmapPath;

	public AsyncDownloader(String identifier, Context context, String urlString, AsyncDownloaderDelegate delegate, Object userData)
	{
		try
		{
            _maxSize = 0;
			_identifier = identifier; 
			_context = context;
			_urlString = urlString;
			_mdURL = md5(urlString);
			_delegate = delegate;
			_data = null;
			_userData = userData;
			_contentType = ContentType.AUTO;
			_handler = new Handler();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isText()
	{
		return _data instanceof String;
	}

	public String getText()
	{
		return _data instanceof String ? (String) _data : "";
	}

	public Bitmap getBitmap()
	{
		return _data instanceof Bitmap ? (Bitmap) _data : null;
	}

	public String getURL()
	{
		return _urlString;
	}

	/**
	 * Appends each digest byte as hex via Integer.toHexString; returns an empty string if MD5 is
	 * unavailable.
	 */
	private String md5(final String s)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest)
			{
				hexString.append(Integer.toHexString(0xFF & aMessageDigest));
			}
			return hexString.toString();

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Prefers the context's cache directory and falls back to a cache folder under the files
	 * directory, creating it; returns null if either lookup throws.
	 */
	private String getCachePath()
	{
		String path = null;

		try
		{
			File dir = _context.getCacheDir();

			if (dir != null)
			{
				path = dir.getAbsolutePath();
			}
			else
			{
				path = _context.getFilesDir().getAbsolutePath() + "/cache";
				new File(path).mkdirs();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			path = null;
		}

		return path;
	}

	private String getCacheFullPath()
	{
		String path = getCachePath();

		if (path == null)
			path = null;
		else
			path += "/" + _mdURL + ".cacheimg";

		return path;
	}

	/**
	 * Fresh means the .aux marker exists and was written less than 2 * 60 * 60 * 1000 = 7,200,000
	 * ms (two hours) ago. The marker is checked rather than the image file, because run() sets the
	 * image file's time to the server's Last-Modified.
	 */
	public boolean hitCache()
	{
		try
		{
			File file = new File(getCachePath(), "/" + _mdURL + ".cacheimg.aux");
			if (file.exists() && System.currentTimeMillis() - file.lastModified() < 2 * 60 * 60 * 1000)
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	private Bitmap decodeFile(final String file)
	{
		Bitmap bm = null;

		try
		{
		    Uri fileUri = Uri.fromFile(new File(file));  
            // Decodes at full size through the content resolver; any failure is logged and yields
            // null.
            bm = MediaStore.Images.Media.getBitmap(_context.getContentResolver(), fileUri);  
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bm;
	}

	private Bitmap decodeImage(final String path)
	{
		Bitmap bm = null;

		try
		{
			if (_maxSize <= 0)
			{
				bm = decodeFile(path);
			}
			else
			{
				File f = new File(path);

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(f), null, o);

				if (o.outWidth > _maxSize || o.outHeight > _maxSize)
				{
					int width_tmp = o.outWidth;
					int height_tmp = o.outHeight;

					int scale = 1;
					while (true)
					{
						if (width_tmp / 2 < _maxSize || height_tmp / 2 < _maxSize)
							break;

						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}

					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;
					bm = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
				}
				else
				{
					bm = decodeFile(path);
				}
			}
		}
		catch (Exception e)
		{
		}

		return bm;
	}

	/**
	 * Locks on this instance, so decodes started through the same downloader run one at a time.
	 */
	private synchronized Bitmap getBitmap(final String path)
	{
		return decodeImage(path);
	}

	/**
	 * Reads the disk only when _contentType is already IMAGE. A new instance starts in AUTO, so
	 * its first run() goes to the network.
	 */
	public Bitmap getCache()
	{
		try
		{
			String path = getCacheFullPath();
			if (_contentType == ContentType.IMAGE && hitCache())
			{
				Bitmap bm = getBitmap(path);

				if (bm != null)
					_bitmapPath = path;
				else
					_bitmapPath = null;

				_hitError = bm == null;
				return bm;
			}
		}
		catch (Exception e)
		{
		}

		return null;
	}

	public void run()
	{
		// Cleared so that a failed cache decode from an earlier run does not suppress
		// If-Modified-Since on this one.
		_hitError = false;

		// leaving this block early still reports the result to the delegate below
		download:
		try
		{
			String path = getCacheFullPath();
			_data = getCache();

			if (_data != null)
				break download;

			URL url = null;
			HttpURLConnection conn = null;
			try
			{
				url = new URL(_urlString);
				conn = (HttpURLConnection) url.openConnection();
			}
			catch (Exception e)
			{
				// not a URL: read the content from the app's assets instead
				InputStream is = _context.getAssets().open(_urlString);
				// available() sizes the buffer and a single read() fills it; the bytes are turned
				// into text with the platform default charset.
				byte[] bytes = new byte[is.available()];
				is.read(bytes);

				is.close();

				_data = new String(bytes);
			}

			// A null connection here means the asset branch ran, so _data already holds the asset
			// text.
			if (conn == null)
				break download;

			// Turns off the HTTP response cache, so freshness is decided only by the app's own
			// cache file and marker.
			conn.setUseCaches(false);

			try
			{
				CookieManager cookieManager = CookieManager.getInstance();

				// Copies the cookies that the WebView cookie store holds for this host onto the
				// request.
				String cookie = cookieManager.getCookie(url.getHost());
				if (cookie != null)
					conn.setRequestProperty("Cookie", cookie);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				File file = new File(path);
				// Sends the header only when a cached copy exists and did not fail to decode. The
				// US locale keeps English day and month names, and the GMT zone matches the HTTP
				// date form.
				if (file.exists() && !_hitError)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
					sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
					conn.addRequestProperty("if-modified-since", sdf.format(new Date(file.lastModified())) + " GMT");
				}
			}
			catch (Exception e)
			{
			}

			// 304 means the cached file is still current, so it is decoded again instead of
			// downloaded.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				try
				{
					Bitmap bm = getBitmap(path);
					_bitmapPath = path;
					_data = bm;
				}
				catch (OutOfMemoryError e)
				{
					_bitmapPath = null;
					_data = null;
				}

				// renew the marker file that hitCache() uses to judge freshness
				try
				{
					File auxFile = new File(getCachePath(), "/" + _mdURL + ".cacheimg.aux");
					auxFile.delete();

					FileOutputStream fos = new FileOutputStream(auxFile);
					fos.write(0);
					fos.close();
				}
				catch (Exception e)
				{
				}

				break download;
			}

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				if (_contentType == ContentType.AUTO)
				{
					// In AUTO mode, any content type without "text", or none, is handled as an image.
					_contentType = conn.getContentType() == null || conn.getContentType().indexOf("text") == -1 ? ContentType.IMAGE : ContentType.TEXT;
				}

				if (_contentType == ContentType.TEXT)
				{
					StringBuilder s = new StringBuilder();

					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

					String line;
					while ((line = in.readLine()) != null)
					{
						// Every line, the last included, gets a trailing '\n', so a body "a\r\nb"
						// becomes "a\nb\n".
						s.append(line + '\n');
					}

					_data = s.toString();

					in.close();
				}
				else
				{
					// images are saved to the cache file first, then decoded from it
					try
					{
						File outputFile = new File(path);
						FileOutputStream fos = new FileOutputStream(outputFile);

						// Streams the body in 8 KB chunks straight to the cache file, so the raw
						// image bytes are never held in memory all at once.
						byte b[] = new byte[8192];
						InputStream is = conn.getInputStream();

						int read = 0;
						try
						{
							while ((read = is.read(b)) >= 0)
							{
								fos.write(b, 0, read);
							}
						}
						catch (Exception e)
						{
							// a partly written file must not be decoded or revalidated later
							outputFile.delete();
							throw e;
						}
						finally
						{
							fos.close();
							is.close();
						}

						// With a Last-Modified header, the file's time is set to the server's
						// time, which later becomes the If-Modified-Since value, and a new marker
						// starts another two-hour window; without that header no marker is written
						// here.
						if (conn.getLastModified() > 0)
						{
							outputFile.setLastModified(conn.getLastModified());

							File auxFile = new File(getCachePath(), "/" + _mdURL + ".cacheimg.aux");
							auxFile.delete();

							FileOutputStream aux = new FileOutputStream(auxFile);
							aux.write(0);
							aux.close();
						}
					}
					catch (Exception e)
					{
					}

					// Runs even if saving failed; with no readable file at path, the decode yields
					// null and the run reports failure.
					try
					{
						Bitmap bm = getBitmap(path);
						_bitmapPath = path;
						_data = bm;
					}
					catch (Exception e)
					{
						_data = null;
						_bitmapPath = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			// Records failures such as connection errors; the result is still reported below.
			_errorMessage = e.getMessage();
		}

		// preProcess() runs on the pool thread before the delegate callback is posted, so subclass
		// parsing happens off the Handler's thread.
		final boolean ok = _data != null;
		if (ok)
			preProcess();

		if (_handler != null)
		{
			_handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					if (_delegate != null)
						_delegate.onResult(AsyncDownloader.this, ok);
				}
			});
		}
	}

	/**
	 * Hook for subclasses; called on the worker thread only when _data is non-null.
	 */
	protected void preProcess()
	{
	}

	/**
	 * Queues run() on the shared pool; the delegate is called later through the Handler, never
	 * from within this call.
	 */
	public synchronized void start()
	{
	    _threadPool.execute(new Runnable()  
        {  
            @Override  
            public void run()  
            {  
                AsyncDownloader.this.run();  
            }  
        });
	}
}
