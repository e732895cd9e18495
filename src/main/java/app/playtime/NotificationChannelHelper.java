package app.playtime;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * NotificationChannel and the other APIs used here need API 26 or later.
 */
public abstract class NotificationChannelHelper {
    
    /**
     * Importance comes first here but last in the NotificationChannel constructor.
     */
    public static NotificationChannel createChannel(int importance, String id, String name) {
        return new NotificationChannel(id, name, importance);
    }
    
    /**
     * Returns null if that channel has not been created.
     */
    public static NotificationChannel getAvailabilityChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }
    
    public static NotificationChannel createPlaytimeChannel(String name) {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH.
        return new NotificationChannel("playtime_default", name, 4);
    }
    
    public static Intent registerReceiverCompat(Context context, IntentFilter filter) {
        // With a null receiver nothing is registered; this only returns the current sticky intent,
        // or null. Flag 4 is RECEIVER_NOT_EXPORTED.
        return context.registerReceiver(null, filter, 4);
    }
    
    public static ChangedPackages getChangedPackages(PackageManager packageManager) {
        // Sequence 0 asks for all changes since boot; null means none.
        return packageManager.getChangedPackages(0);
    }
    
    public static void noop() {}
    
    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }
    
    public static NotificationChannel createAvailabilityChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, 4);
    }
}
