/*
 * Handles a string response from a Volley request by parsing it as JSON and reporting the outcome
 * to a DeeplinkCallback. A decoded key table built once in the static initializer supplies every
 * JSON field name. Each response ends in exactly one callback call: onError or onSuccess.
 */
package app.bridge;

import app.account.listeners.DeeplinkCallback;

import org.json.JSONObject;

import text.StringDecoder;

import com.android.volley.Response;

public final class JsonResponseParser implements Response.Listener
{
	public static final String[] strings;
	public final DeeplinkCallback callback;

	public JsonResponseParser(final DeeplinkCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public final void onResponse(final Object response)
	{
		final String            json = (String) response;
		final DeeplinkCallback callback = this.callback;
		final int               ver  = MessagingHelper.counter;

		try
		{
			final JSONObject joobj = new JSONObject(json);

			// An error is reported only when the key at index 3 is present and the integer at
			// index 2 is below 1 (0 or negative); otherwise the string at index 1 goes to
			// onSuccess.
			if (joobj.has(strings[3]) && joobj.getInt(strings[2]) < 1)
				callback.onError(joobj.getInt(strings[2]), joobj.getString(strings[0]));
			else
				callback.onSuccess(joobj.getString(strings[1]));
		}
		catch (final Exception ex)
		{
			// Bad JSON and missing keys both end here with code 0; concatenating with "" turns a
			// null message into the text "null".
			callback.onError(0, "" + ex.getMessage());
		}
	}

	static
	{
		// Two blobs of length-prefixed chunks; each chunk is XOR-masked with a 7-step key.
		final String[] strs = new String[4];
		String str = "";
		int end = 15;
		int m = 7;
		int j = 0;
		int l = 0;
		boolean last = false;

		for(;;)
		{
			// Each pass reads the next m characters starting at j as one chunk and unmasks it in
			// place.
			final char[] arr = str.substring(j, j + m).toCharArray();
			final int length = arr.length;
			int i = 0;

			do
			{
				final int step = i % 7;
				char c;
				if(step == 0)
					c = '\023';
				else if(step == 1)
					c = 'e';
				else if(step == 2)
					c = 'S';
				else if(step == 3)
					c = '\032';
				else if(step == 4)
					c = 'v';
				else if(step == 5)
					c = 'E';
				else
					c = 'R';
				arr[i] = (char) (arr[i] ^ c);
				i++;
			}
			while(length > i);

			strs[l++] = StringDecoder.fromChars(arr);
			j += m;

			// While data remains, the character after a chunk gives the next chunk's length. The
			// first blob's end switches to the second blob, and the second blob's end stops the
			// loop. The chunk count must fit the array size of 4.
			if(j < end)
			{
				m = str.charAt(j);
				j++;
			}
			else if(last)
				break;
			else
			{
				last = true;
				str  = "";
				end  = 13;
				m    = 6;
				j    = 0;
			}
		}
		strings = strs;
	}
}
