package com.beldatro.util;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Shortens a long to one suffix letter, e.g. 1500 gives "1.5K" and 999999 gives "999K".
 */
public class NumberFormatting {

    /**
     * This Map maps numbers to their corresponding String name.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static String format(long value) {

        // -Long.MIN_VALUE overflows back to itself, so it is nudged by one before negating.
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);

        if (value < 0) return "-" + format(-value);

        // Below 1000 no suffix applies and floorEntry would return null.
        if (value < 1000) return Long.toString(value); //deal with easy case

        /*
         * Find the greatest key that is less than or equal to the
         * given value.
         */
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // For 1500: divideBy is 1000, so 1500 / 100 = 15 tenths.
        long truncated = value / (divideBy / 10); //the value in tenths of the suffix unit
        // Truncated should only be one decimal place
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }
}
