/*
 * Process-wide static helpers sharing one decoded key table. They provide an in-memory string map,
 * a per-user JSON array kept in the default SharedPreferences, and a clock adjusted by a stored
 * offset. getServerTime reads its offset from the same map that put fills, so the offset takes
 * effect only after put stores it under the table's key.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.TimeZone;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import text.StringDecoder;

public abstract class SessionStore
{
	public static final HashMap cache;
	public static final String[] strings;

	public static void put(final String key, final String value)
	{
		SessionStore.cache.put(key, value);
	}

	public static String get(final String key)
	{
		// Returns null for an absent key.
		if(SessionStore.cache.containsKey(key))
			return (String) SessionStore.cache.get(key);
		else
			return null;
	}

	public static void saveArray(final Context context, final JSONArray newArray)
	{
		// Appending the user id to a table prefix gives each user a separate stored array.
		final String key   = SessionStore.strings[36] + AppInfo.getUserId(context);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		final String oldArrayString = preferences.getString(key, null);

		final JSONArray mergedArray = new JSONArray();

		try
		{
			// New items are placed first and stored ones after, and duplicates are kept. For
			// example, stored [a,b] plus new [c] saves [c,a,b].
			for(int i = 0; i < newArray.length(); i++) mergedArray.put(newArray.get(i));

			final JSONArray existingArray = oldArrayString == null ? new JSONArray() : new JSONArray(oldArrayString);

			for(int i = 0; i < existingArray.length(); i++) mergedArray.put(existingArray.get(i));

			// commit writes synchronously before returning.
			preferences.edit().putString(key, mergedArray.toString()).commit();
		}
		catch(final JSONException ignore) { }
	}

	public static long getServerTime()
	{
		// The stored value is a millisecond offset, parsed as a long.
		final String timeDiff = SessionStore.get(strings[32]);

		if(timeDiff == null)
			return Calendar.getInstance(TimeZone.getTimeZone(SessionStore.strings[25])).getTimeInMillis();
		else
		{
			final long currentTimestamp = System.currentTimeMillis();
			// Example: an offset of "-1500" at a local time of 10000 returns 8500.
			return currentTimestamp + Long.parseLong(timeDiff);
		}
	}

	static
	{
		// Two blobs of length-prefixed chunks; each chunk is XOR-masked with a 7-step key.
		final String[] strs = new String[43];
		String str = "";
		int end = 302;
		int m = 10;
		int j = 0;
		int l = 0;
		boolean last = false;

		for(;;)
		{
			final char[] arr = str.substring(j, j + m).toCharArray();
			final int length = arr.length;
			int i = 0;

			do
			{
				final int step = i % 7;
				char c;
				if(step == 0)
					c = '\003';
				else if(step == 1)
					c = '_';
				else if(step == 2)
					c = ')';
				else if(step == 3)
					c = '-';
				else if(step == 4)
					c = 'C';
				else if(step == 5)
					c = 'P';
				else
					c = '=';
				arr[i] = (char) (arr[i] ^ c);
				i++;
			}
			while(length > i);

			strs[l++] = StringDecoder.fromChars(arr);
			j += m;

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
				end  = 11;
				m    = 8;
				j    = 0;
			}
		}
		strings = strs;
		// The cache is created in the same initializer, so put and get work as soon as the class
		// is loaded.
		cache = new HashMap();
	}
}
