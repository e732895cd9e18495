/*
 * Builds a 27-entry string table once, in the static initializer, with the same chunk-unmasking
 * loop as its sibling classes, and exposes it under two field names.
 */
package app.bridge;

import text.StringDecoder;

public abstract class StringTable
{
	public static final String[] strings;

	static
	{
		// Two blobs of length-prefixed chunks; each chunk is XOR-masked with a 7-step key.
		final String[] strs = new String[27];
		String str = "";
		int end = 472;
		int m = 20;
		int j = 0;
		int l = 0;
		boolean last = false;

		for(;;)
		{
			// Each chunk is m characters long and unmasked character by character with a repeating
			// seven-character key.
			final char[] arr = str.substring(j, j + m).toCharArray();
			final int length = arr.length;
			int i = 0;

			do
			{
				final int step = i % 7;
				char c;
				if(step == 0)
					c = 'h';
				else if(step == 1)
					c = '\027';
				else if(step == 2)
					c = '\034';
				else if(step == 3)
					c = 'g';
				else if(step == 4)
					c = 'C';
				else if(step == 5)
					c = 'y';
				else
					c = '\t';
				arr[i] = (char) (arr[i] ^ c);
				i++;
			}
			while(length > i);

			strs[l++] = StringDecoder.fromChars(arr);
			j += m;

			// Length characters chain the chunks together, and the second blob ends the loop.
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
				end  = 43;
				m    = 18;
				j    = 0;
			}
		}
		// Static initializers run in textual order, so strings is set before the entries field
		// copies it.
		strings = strs;
	}

	// The name HtmlGame reads the table by.
	public static final String[] entries = strings;
}
