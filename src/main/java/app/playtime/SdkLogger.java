/*
 * Writes timestamped log lines to an optional file and forwards errors to a registered listener.
 * Every level method goes through writeLog, which does nothing while logFile is null. Only
 * logError and logErrorThrowable also pass the message to the ErrorLogger held in listener.
 */
package app.playtime;

import android.util.Log;

import app.sentry.ErrorLogger;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public abstract class SdkLogger {
    /**
     * Holds an ErrorLogger or null. It is read on each error call, so it can be set or cleared at
     * any time.
     */
    public static final AtomicReference listener = new AtomicReference();
    /**
     * Null by default, which turns all file logging off.
     */
    public static File logFile;

    public static void logPlain(String message) {
        writeLog("p", "Privonor", message, null);
        Log.isLoggable("Privonor", Log.INFO);
    }

    public static void logDebug(String tag, String message) {
        writeLog("d", tag, message, null);
    }

    /**
     * Lines read as timestamp - level/Tag: message - exception text, with the message and
     * exception parts left out when null.
     */
    public static void writeLog(String priority, String tag, String message, Throwable throwable) {
        if (logFile == null) {
            return;
        }
        String logMessage = null;
        try {
            StringBuilder logMessageBuilder = new StringBuilder();
            logMessageBuilder.append(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(new Date()));
            logMessageBuilder.append(" - ").append(priority).append("/").append(tag);
            if (message != null) {
                logMessageBuilder.append(": ").append(message);
            }
            if (throwable != null) {
                logMessageBuilder.append(" - ").append(throwable.toString());
            }
            logMessageBuilder.append('\n');
            logMessage = logMessageBuilder.toString();
        } catch (Exception ignored) {
        }

        if (logMessage == null) {
            return;
        }

        // Locking on the class keeps lines from concurrent threads whole. The file is opened in
        // append mode and closed for each line, and write errors are ignored.
        synchronized (SdkLogger.class) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(logFile, true);
                fileWriter.write(logMessage);
            } catch (Exception ignore) {
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public static void logWarnException(String tag, Throwable exception) {
        writeLog("w", tag, null, exception);
    }

    public static void logError(String tag, String message) {
        writeLog("e", tag, message, null);
        ErrorLogger errorLogger = (ErrorLogger) SdkLogger.listener.get();
        if (errorLogger != null) {
            errorLogger.reportError(tag, message);
        }
    }

    public static void logErrorThrowable(String tag, String message, Throwable t) {
        writeLog("e", tag, message, t);
        ErrorLogger errorLogger = (ErrorLogger) SdkLogger.listener.get();
        if (errorLogger != null) {
            errorLogger.reportException(tag, message, t);
        }
    }

    public static void logInfo(String tag, String message) {
        writeLog("i", tag, message, null);
    }

    public static void logWarnWithCause(String tag, String message, Throwable cause) {
        writeLog("w", tag, message, cause);
    }

    public static void logVerbose(String tag, String message) {
        writeLog("v", tag, message, null);
    }

    public static void logWarning(String tag, String message) {
        writeLog("w", tag, message, null);
    }
}
