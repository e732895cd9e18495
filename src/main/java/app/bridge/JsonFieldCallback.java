package app.bridge;

import org.json.JSONObject;

import app.ui.SplashCallback;
import text.StringDecoder;
import com.android.volley.Response;

public final class JsonFieldCallback implements Response.Listener {
   public static final String[] strings;
   public final DomainResultCallback callback;

   public final String parentKey;
   public final String valueKey;
   public final String nestedKey;

   // Decodes the class's string table.
   static {
         String[] decoded = new String[2];
         int position = -1;
         int count = 0;
         char length = '\u0004';
         outer:
         while (true) {
             int start = position + 1;
             char[] chars = "".substring(start, start + length).toCharArray();
             int size = chars.length;
             int index = 0;
             int transform;
             if (size <= 1) {
                 transform = 1;
             } else {
                 transform = 0;
             }
             while (true) {
                 if (transform != 0) {
                     int step = index;
                     while (true) {
                         char ch = chars[index];
                         int slot = step % 7;
                         chars[index] = (char) (ch ^ (slot != 0
                                 ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 49 : 76 : 36 : 7 : 52 : 85 : 91));
                         step++;
                         if (size != 0) {
                             break;
                         }
                         index = size;
                     }
                     index = step;
                     transform = 0;
                     continue;
                 }
                 if (size <= index) {
                     String value = StringDecoder.decode(chars);
                     int nextCount = count + 1;
                     decoded[count] = value;
                     position = start + length;
                     if (position < 9) {
                         length = "".charAt(position);
                         count = nextCount;
                         break;
                     }
                     strings = decoded;
                     break outer;
                 }
                 transform = 1;
             }
         }
        }

        public JsonFieldCallback(DomainResultCallback callback, String parentKey, String valueKey, String nestedKey) {
        this.callback = callback;
        this.parentKey = parentKey;
        this.valueKey = valueKey;
        this.nestedKey = nestedKey;
    }

        @Override
        public final void onResponse(Object result) {
            String response = (String) result;
            String nestedKey = this.nestedKey;
            String parentKey = this.parentKey;
            SplashCallback splashCallback = this.callback.target;
            int counter = MessagingHelper.counter;

                try {
                    JSONObject json = new JSONObject(response);

                    try {
                        if (parentKey.equals(strings[0])) {
                            splashCallback.onResult(json.getString(valueKey));
                        } else if (nestedKey.equals(strings[1])) {
                            splashCallback.onResult(json.getJSONObject(parentKey).getString(valueKey));
                        } else {
                            splashCallback.onResult(json.getJSONObject(parentKey).getJSONObject(nestedKey).getString(valueKey));
                        }
                    } catch (Exception e) {
                        try {
                            throw e;
                        } catch (Exception rethrown) {
                            throw rethrown;
                        }
                    }
                } catch (Exception e) {
                    try {
                        throw e;
                    } catch (Exception failure) {
                        splashCallback.onFailure(0, "" + failure.getMessage());
                    }
                }
            }
}
