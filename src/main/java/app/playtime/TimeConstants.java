/*
 * Holds the shared time unit, milliseconds, for timing values.
 */
package app.playtime;

import java.util.concurrent.TimeUnit;

public abstract class TimeConstants {

	public static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
}
