/*
 * Adapts a login result for a GameResultHandler. Errors pass through unchanged. On success, two
 * string fields from the result JSON are stored via CacheStore for the given Login, and then the
 * handler receives a fixed string from the decoded table.
 */
package app.bridge;

import com.bralalin.vstar.account.Login;

import org.json.JSONObject;

import text.StringDecoder;

public final class LoginHandler implements ResultCallback
{
	public static final String[] strings;
	public final Login           login;
	public final GameResultHandler callback;

	public LoginHandler(final Login login, final GameResultHandler callback)
	{
		this.login    = login;
		this.callback = callback;
	}

	@Override
	public final void onError(final int i, final String message)
	{
		// Code and message are forwarded untouched, so the caller sees the original error code.
		this.callback.onError(i, message);
	}

	@Override
	public final void onSuccess(final JSONObject result)
	{
		final GameResultHandler callback = this.callback;
		final Login           loginObj = this.login;

		try
		{
			// The saves run in order before onSuccess. If a field is missing, getString throws,
			// and the catch reports code 0 instead of success. An earlier save may already have
			// been stored by then.
			CacheStore.saveCached(loginObj, strings[0], result.getString(strings[1]));
			CacheStore.saveCached(loginObj, strings[3], result.getString(""));
			callback.onSuccess(strings[2]);
		}
		catch(final Exception e)
		{
			callback.onError(0, "" + e.getMessage());
		}
	}

	static
	{
		// Two blobs of length-prefixed chunks; each chunk is XOR-masked with a 7-step key.
		final String[] strs = new String[4];
		String str = "";
		int end = 12;
		int m = 4;
		int j = 0;
		int l = 0;
		boolean last = false;

		for(;;)
		{
			// Key character i % 7 unmasks each character, so position 7 reuses the key at position
			// 0.
			final char[] arr = str.substring(j, j + m).toCharArray();
			final int length = arr.length;
			int i = 0;

			do
			{
				final int step = i % 7;
				char c;
				if(step == 0)
					c = 'n';
				else if(step == 1)
					c = 'Z';
				else if(step == 2)
					c = '~';
				else if(step == 3)
					c = 't';
				else if(step == 4)
					c = '\023';
				else if(step == 5)
					c = '\031';
				else
					c = 'i';
				arr[i] = (char) (arr[i] ^ c);
				i++;
			}
			while(length > i);

			strs[l++] = StringDecoder.fromChars(arr);
			j += m;

			// A length character follows each chunk until end, and j steps past it. Reaching the
			// first blob's end resets str, end, m and j for the second blob. Reaching the second
			// blob's end breaks out of the loop.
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
				m    = 7;
				j    = 0;
			}
		}
		strings = strs;
	}
}
