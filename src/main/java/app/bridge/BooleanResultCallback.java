/*
 * Turns a boolean change reported through SensorSink into a status code and message for a
 * ResultCodeListener. The static block prepares the one message string once, when the class loads.
 * Each onChanged call then forwards either status 1 with that message or status 0 with an empty
 * message.
 */
package app.bridge;

import app.sensor.SensorSink;
import text.StringDecoder;

public final class BooleanResultCallback implements SensorSink {
    public static final String affirmative;
    public final ResultCodeListener callback;

    // Decodes the message sent with a positive result.
    static {
        char[] chars = "".toCharArray();
        int size = chars.length;
        int index = 0;
        if (size <= 1 || size > index) {
            do {
                int step = index;
                while (true) {
                    char ch = chars[index];
                    int slot = step % 7;
                    // Each character is XORed with one of seven values chosen by its index modulo
                    // 7, so the pattern repeats every seven characters before StringDecoder.decode
                    // builds the string.
                    chars[index] = (char) (ch ^ (slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 59 : 30 : 67 : 104 : 95 : 77 : 38));
                    step++;
                    if (size != 0) {
                        break;
                    }
                    index = size;
                }
                index = step;
            } while (size > index);
        }
        affirmative = StringDecoder.decode(chars);
    }

    @Override
    public final void onChanged(boolean update) {
        int counter = MessagingHelper.counter;
        ResultCodeListener callback = this.callback;
        int status;
        String message;

        if (update) {
            status = 1;
            message = affirmative;
        } else {
            status = 0;
            message = "";
        }

        callback.onResult(status, message);
    }

    public BooleanResultCallback(ResultCodeListener callback) {
        this.callback = callback;
    }
}
