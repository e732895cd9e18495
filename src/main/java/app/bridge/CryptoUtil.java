/*
 * Builds a string table once at class load and offers four static helpers that use it. The first
 * pair is a cipher-based encrypt and decrypt that work on Base64 text. The second is a numeric
 * byte encoding keyed by the sum of a key's bytes. The cipher methods read their key, algorithm,
 * transformation and IV from fixed table slots, and both return a fixed table string instead of
 * throwing. decodeBytes subtracts the same per-position offset that encodeBytes adds, so the two
 * invert each other only when the key sum and any added flag offset match.
 */
package app.bridge;

import android.util.Base64;

import text.StringDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {
    public static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[12];
        String[] packs = {"", ""};
        int[] limits = {119, 11};
        int[] firstLengths = {15, 8};
        int count = 0;
        for (int pack = 0; pack < packs.length; pack++) {
            String packed = packs[pack];
            int start = 0;
            int length = firstLengths[pack];
            // Each pack is a run of segments: the first length comes from firstLengths, and each
            // later length is the char just after the previous segment, so slicing stops once a
            // segment ends at or past the pack's limit.
            while (true) {
                char[] chars = packed.substring(start, start + length).toCharArray();
                int position = 0;
                do {
                    // Each char is XORed with a mask value that repeats every seven positions,
                    // from mask(0) to mask(6).
                    chars[position] = (char) (mask(position % 7) ^ chars[position]);
                    position++;
                } while (position < chars.length);
                decoded[count++] = StringDecoder.fromChars(chars);
                int next = start + length;
                if (next >= limits[pack]) {
                    break;
                }
                length = packed.charAt(next);
                start = next + 1;
            }
        }
        strings = decoded;
    }

    /**
     * Takes a position from 0 to 6; any other value falls to the default branch.
     */
    private static int mask(int position) {
        switch (position) {
            case 0:
                return 118;
            case 1:
                return 9;
            case 2:
                return 100;
            case 3:
                return 52;
            case 4:
                return 39;
            case 5:
                return 20;
            default:
                return 97;
        }
    }

    public static String encrypt(String string)
    {
        try {
            // Key and IV bytes come from getBytes() with the platform default charset, so their
            // length, which the cipher checks, follows that charset.
            SecretKeySpec secret_key = new SecretKeySpec(strings[1].getBytes(), strings[10]);
            Cipher cipher = Cipher.getInstance(strings[7]);
            cipher.init(Cipher.ENCRYPT_MODE, secret_key, new IvParameterSpec(strings[2].getBytes()));

            // Base64.DEFAULT wraps long output into lines and ends it with a newline.
            return Base64.encodeToString(cipher.doFinal(string.getBytes()), Base64.DEFAULT);
        }catch(Exception e)
        {
            // Any failure, such as a wrong key size or an unknown algorithm, returns this table
            // string, so callers get a string in every case.
            return strings[5];
        }
    }
    public static String encodeBytes(String key, String string, boolean flag)
    {
        byte[] bytes = string.getBytes();

        int counter = MessagingHelper.counter;

        StringBuilder sb = new StringBuilder();
        int rand=0;
        byte[] keybytes = key.getBytes();
        // Sum the key's signed bytes
        for (byte kb : keybytes) { rand += kb; }
        if(flag)
        {
            // A non-numeric value in this table slot throws NumberFormatException, which this
            // method does not catch.
            rand = rand + Integer.parseInt(strings[11]);
        }

        for(int i = 0; i<bytes.length; i++)
        {
            // Each value is the signed byte plus the key sum plus its index, in decimal: for key
            // "ab" (97+98=195), input "AB" gives 65+195+0=260, then 66+195+1=262.
            sb.append((bytes[i])+rand+i);
            sb.append("");
        }
        String a = sb.toString();
        // Drops the last character of the built text; an empty input leaves the builder empty, so
        // this becomes substring(0, -1) and throws.
        return a.substring(0, a.length() -1);
    }

    public static String decodeBytes(String key, String string, boolean flag)
    {
        String[] enc_bytes = string.split("");
        byte[] deencrypted = new byte[enc_bytes.length];

        int counter = MessagingHelper.counter;

        int rand=0;
        byte[] keybytes = key.getBytes();
        // Sum the key's signed bytes
        for (byte kb : keybytes) { rand += kb; }
        if(flag)
        {
            rand = rand + Integer.parseInt(strings[3]);
        }

        for(int i = 0; i<deencrypted.length; i++)
        {
            // Undoes encodeBytes per token, e.g. 260-195-0=65; the byte cast keeps only the low
            // eight bits, and a non-numeric token throws NumberFormatException.
            deencrypted[i] = (byte) (Integer.parseInt(enc_bytes[i]) - rand-i);
        }

        return new String(deencrypted);
    }

    public static String decrypt(String string)
    {
        try {
            // Decoding the Base64 text happens inside the try, so malformed input also ends in the
            // fallback string.
            byte[] decoded_bytes = Base64.decode(string, Base64.DEFAULT);
            SecretKeySpec secret_key = new SecretKeySpec(strings[0].getBytes(), strings[6]);
            Cipher cipher = Cipher.getInstance(strings[8]);
            cipher.init(Cipher.DECRYPT_MODE, secret_key, new IvParameterSpec(strings[9].getBytes()));
            final String decrypted = new String(cipher.doFinal(decoded_bytes));

            return decrypted;
        }catch(Exception e)
        {
            // Same fallback rule as encrypt: any exception yields this table string instead of
            // plaintext.
            return strings[4];
        }
    }
}
