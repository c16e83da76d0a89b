package com.valnelix.org.util;

public class TimeUtils {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago the given epoch time was, in its largest whole unit of days, hours, minutes
     * or seconds, e.g. "3 hours ago" or "1 day ago". Under a second, or in the future, is
     * "just now".
     */
    public static String millisToLongDHMS(long millis) {
        long duration = System.currentTimeMillis() - millis;
        if (duration >= DAY) {
            return plural(duration / DAY, "day");
        } else if (duration >= HOUR) {
            return plural(duration / HOUR, "hour");
        } else if (duration >= MINUTE) {
            return plural(duration / MINUTE, "minute");
        } else if (duration >= SECOND) {
            return plural(duration / SECOND, "second");
        }
        return "just now";
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count > 1 ? "s" : "") + " ago";
    }
}
