/*
 * Downloads like its parent and, when the result is text, parses it into a JSONObject on the
 * worker thread before the delegate is told.
 */
package com.bralatix.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncJsonParser extends AsyncDownloader
{
	private JSONObject _json;

	public AsyncJsonParser(String identifier, Context context, String urlString, AsyncDownloaderDelegate delegate, Object userData)
	{
		super(identifier, context, urlString, delegate, userData);
	}

	@Override
	protected void preProcess()
	{
		super.preProcess();

		if (isText())
		{
			String data = getText();
			try
			{
				try
				{
					_json = new JSONObject(data);
				}
				catch (JSONException e)
				{
					e.printStackTrace();

					try
					{
						// Retries with the text wrapped in braces, so a body like "a":1 parses as
						// {"a":1}; if that fails too, _json is left as it was.
						_json = new JSONObject("{" + data + "}");
					}
					catch (JSONException e2)
					{
						e2.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
