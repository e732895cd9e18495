/*
 * Sends an account request for one user once the backend check reports its result. On result 1 it
 * builds the URL from MessagingHelper.endpoint, the path and the stored name, and queues it
 * through CacheStore with the stored auth token and an AccountReplyCallback. Any other result goes
 * straight to the callback's onError. The path is built once, in the static block, when the class
 * loads.
 */
package app.bridge;

import android.content.Context;

import text.StringDecoder;

public final class AccountRequest implements ActionHandler
{
	public static final String path;
	public final Context context;
	public final GameResultHandler callback;
	public final String name;

	public AccountRequest(final Context context, final String uid, final GameResultHandler callback)
	{
		this.context  = context;
		// The uid becomes the last part of the URL built in onComplete.
		this.name     = uid;
		this.callback = callback;
	}

	@Override
	public final void onComplete(final int result, final String code)
	{
		final int ver = MessagingHelper.counter;

		// Only result 1 lets the request go on; every other code, negative ones included, is
		// passed on with its message.
		if(result == 1)
		{
			final String url = MessagingHelper.endpoint + AccountRequest.path + this.name;
			CacheStore.enqueueRequest(this.context, url, AppInfo.getAuthToken(this.context), new AccountReplyCallback(this));
		}
		else
			this.callback.onError(result, code);
	}

	static
	{
		// XOR-masked with a 7-step key.
		final char[] arr = "".toCharArray();
		int k = arr.length, i = 0;
		if(k <= 1 || k > i)
		{
			do
			{
				int i1 = arr[i];
				// The key position cycles 0 to 6, so the char at index 7 reuses the first key
				// char.
				int i2 = i % 7;
				char c;
				if(i2 == 0)
					c = '{';
				else if(i2 == 1)
					c = 'F';
				else if(i2 == 2)
					c = '*';
				else if(i2 == 3)
					c = '*';
				else if(i2 == 4)
					c = ')';
				else if(i2 != 5)
					c = 'd';
				else
					c = '\005';
				arr[i] = (char) (i1 ^ c);
				i++;
			}
			while(k > i);
		}
		// path is final, so this is the only place it is set, once for the class.
		path = StringDecoder.fromChars(arr);
	}
}
