/*
 * Reads the redeem reply for a RedeemRequest and reports to its reporter. Status 1 sends the
 * message to onSuccess; any other status sends status and message to onFailure. Request errors go
 * to onFailure unchanged, and unreadable replies go there with code 0. The two reply field names
 * come from keys, decoded once when the class loads.
 */
package app.bridge;

import text.StringDecoder;

import org.json.JSONObject;

public final class RedeemReplyHandler implements ResultCallback {

    public static final String[] keys;
    public final RedeemRequest owner;
    public RedeemReplyHandler(RedeemRequest owner) {
        this.owner = owner;
    }
    @Override
    public final void onError(int errorCode, String message) {
        owner.reporter.onFailure(errorCode, message);
    }

    @Override
    public final void onSuccess(JSONObject response) {
        GameResultHandler my = owner.reporter;
        try {
            // The status is read a second time for the failure call; both reads give the same
            // value.
            if(response.getInt(RedeemReplyHandler.keys[0]) == 1)
                my.onSuccess(response.getString(RedeemReplyHandler.keys[1]));
            else
                my.onFailure(response.getInt(RedeemReplyHandler.keys[0]), response.getString(RedeemReplyHandler.keys[1]));
        } catch (Exception e){
            // A missing field or a non-number status ends here as code 0; a null message becomes
            // the text "null".
            my.onFailure(0, "" + e.getMessage());
        }
    }

    // Decodes the key table; each chunk is followed by the length of the next one.
    static {
        String[] decoded = new String[2];
        int count = 0;
        // The first chunk's length is fixed at 6; each later length is the char right after the
        // previous chunk.
        int length = 6;
        // Starting at -1 makes the first chunk begin at 0, since start is always position + 1.
        int position = -1;

        while (true) {
            int start = position + 1;
            char[] chars = "".substring(start, start + length).toCharArray();
            int k = 0;
            do {
                // The key char is chosen by k % 7, so the seven-value key restarts at each chunk's
                // first char.
                chars[k] ^= k % 7 == 0 ? 37 : k % 7 == 1 ? 46 : k % 7 == 2 ? 12 : k % 7 == 3 ? 54 : k % 7 == 4 ? 67 : k % 7 == 5 ? 75 : 115;
                k++;
            } while (k < chars.length);
            decoded[count++] = StringDecoder.fromChars(chars);

            position = start + length;
            // 14 is the packed text's end offset. Chunk one spans 0 to 5, char 6 gives the next
            // length, and chunk two starts at 7.
            if (position >= 14)
                break;
            length = "".charAt(position);
        }
        keys = decoded;
    }
}
