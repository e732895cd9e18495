package app.playtime;

import android.app.job.JobInfo;
import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class SchedulerApiHelper {
    
    /**
     * Called on the list, so a null obj gives false, while a null list throws.
     */
    public static boolean localeListEquals(Object obj, LocaleList list) {
        return list.equals(obj);
    }
    
    /**
     * Standalone capitalization suits text shown on its own, such as a month name used as a
     * header.
     */
    public static void setStandaloneCapitalization(DateFormat dateFormat) {
        dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }
    
    public static TimeZone utcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }
    
    public static Locale firstLocale(LocaleList list) {
        return list.get(0);
    }
    
    public static void noop() {}
    
    public static void shutdownAndWait(ExecutorService executor) {
        // Above API 23 the shared common pool is skipped, because shutdown does not stop it and
        // waiting for it to terminate would never end.
        if (Build.VERSION.SDK_INT <= 23 || executor != ForkJoinPool.commonPool()) {
            boolean terminated = executor.isTerminated();
            if (!terminated) {
                executor.shutdown();
                boolean interrupted = false;
                // Wait for termination; the first interrupt forces shutdownNow and is re-raised at the end.
                while (!terminated) {
                    try {
                        // Each wait lasts up to one day; the loop keeps waiting until the executor
                        // reports termination.
                        terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            executor.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    public static void addContentUri(JobInfo.Builder builder, JobInfo.TriggerContentUri contentUri) {
        builder.addTriggerContentUri(contentUri);
    }
    
    public static void shutdownAndAwait(ExecutorService messageHandler) {
        // Same rule as above: above API 23 the common pool is neither shut down nor awaited.
        if (Build.VERSION.SDK_INT <= 23 || messageHandler != ForkJoinPool.commonPool()) {
            boolean terminated = messageHandler.isTerminated();
            if (!terminated) {
                messageHandler.shutdown();
                boolean interrupted = false;
                // Wait for termination; the first interrupt forces shutdownNow and is re-raised at the end.
                while (!terminated) {
                    try {
                        terminated = messageHandler.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            messageHandler.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
    
    public static void setContentMaxDelay(JobInfo.Builder builder, long maxDelay) {
        // Both trigger delays are in milliseconds. Content URI triggers need API 24.
        builder.setTriggerContentMaxDelay(maxDelay);
    }
    
    public static void setContentUpdateDelay(JobInfo.Builder builder, long updateDelay) {
        builder.setTriggerContentUpdateDelay(updateDelay);
    }
    
    public static JobInfo.TriggerContentUri createContentUri(Uri uri, int flags) {
        // flags may be 0, or FLAG_NOTIFY_FOR_DESCENDANTS to also trigger on changes below the URI.
        return new JobInfo.TriggerContentUri(uri, flags);
    }
}
