package app.bridge;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;
import org.eldatia.mintlib.PPV;
import text.StringDecoder;

public final class LaunchResponseHandler implements com.android.volley.Response.Listener {
    public static final String[] keys;
    public final PPV activity;

    static {
        String[] decoded = new String[6];
        String source = "";
        char chunkLength = '\u0003';
        int position = -1;
        int count = 0;
        boolean secondPart = false;
        while (true) {
            int start = position + 1;
            char[] chars = source.substring(start, start + chunkLength).toCharArray();
            int length = chars.length;
            int index = 0;
            // Each character is XOR-ed with a key that repeats every seven characters.
            do {
                int step = index % 7;
                chars[index] = (char) ((step != 0
                        ? step != 1 ? step != 2 ? step != 3 ? step != 4 ? step != 5 ? 116 : 67 : 126 : 57 : 14 : 74
                        : 123) ^ chars[index]);
                index++;
            } while (index < length);
            decoded[count++] = StringDecoder.decode(chars);
            position = start + chunkLength;
            if (position < 21) {
                chunkLength = source.charAt(position);
            } else if (!secondPart) {
                // The remaining strings come from a second encoded block.
                secondPart = true;
                source = "";
                chunkLength = '\u0010';
                position = -1;
            } else {
                break;
            }
        }
        keys = decoded;
    }

    public LaunchResponseHandler(PPV gamesView) {
        this.activity = gamesView;
    }
    @Override
    public void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        if (this.activity.isFinishing()) return;
        if (this.activity.isDestroyed()) {
            return;
        }
        this.activity.loadingView.setVisibility(8);
        try {
            String message = object.getString(LaunchResponseHandler.keys[2]);
            if (object.getInt(LaunchResponseHandler.keys[1]) == 1) {
                this.activity.secondsView.setText("");
                String packageName = this.activity.getApplicationContext().getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, packageName + keys[4]));
                intent.putExtra(keys[5], message);
                intent.putExtra(keys[0], this.activity.clientId);
                this.activity.startActivity(intent);
            } else {
                Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
            }
            this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        catch (Exception e) {
            this.activity.secondsView.setText(keys[3]);
            this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
