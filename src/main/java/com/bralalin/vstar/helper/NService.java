/*
 * Handles each incoming push message in two steps: storing it and notifying. The title and body
 * come from the notification payload when there is one, otherwise from the data map, and the url
 * always comes from data. The message is saved as JSON text into the "push_msg" string set that
 * PushMsg later lists and clears. A notification then opens Splash, posted on the "push" channel.
 */
package com.bralalin.vstar.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bralalin.vstar.R;
import com.bralalin.vstar.Splash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import android.preference.PreferenceManager;

/**
 * The app's push messages: each one is kept in "push_msg" (title, body, url as JSON) for PushMsg
 * and shown as a notification that opens the app.
 */
public class NService extends FirebaseMessagingService {

    public static int state;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // When a notification payload is present its title is used even if null, and the data map
        // is not consulted.
        String title = notification != null ? notification.getTitle() : remoteMessage.getData().get("title");
        String body = notification != null ? notification.getBody() : remoteMessage.getData().get("body");
        HashMap<String, String> message = new HashMap<>();
        message.put("title", title);
        message.put("body", body);
        message.put("url", remoteMessage.getData().get("url"));
        // Null entries are dropped, so a data-only message with just a body is stored as
        // {"body":"..."}.
        message.values().removeAll(Collections.singleton(null));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A fresh copy is needed because the set returned by SharedPreferences must not be
        // modified in place.
        Set<String> messages = new HashSet<>(prefs.getStringSet("push_msg", new HashSet<>()));
        String stored = new JSONObject(message).toString();
        // Being a set, a repeat that serialises to the same text is stored only once.
        messages.add(stored);
        prefs.edit().putStringSet("push_msg", messages).apply();

        NotificationManager manager = getSystemService(NotificationManager.class);
        // Channels exist only from API 26; creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with no extras, so every notification opens Splash the same way.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, Splash.class), PendingIntent.FLAG_IMMUTABLE);
        // The id comes from the stored text's hash, so an identical repeat replaces its earlier
        // notification while different messages stack.
        manager.notify(stored.hashCode(), new NotificationCompat.Builder(this, "push").setSmallIcon(R.drawable.icon_play_a)
                .setContentTitle(title).setContentText(body).setContentIntent(open).setAutoCancel(true).build());
    }
}
