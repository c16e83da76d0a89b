package com.valnelix.org.util;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a colour from a fixed palette by a key's hash, so the same key always gets the same
 * colour.
 */
public class ColorGenerator {

    /** Material design 500 shades. */
    public static ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5,
            0xff2196f3, 0xff03a9f4, 0xff00bcd4, 0xff009688, 0xff4caf50,
            0xff8bc34a, 0xffff9800, 0xffff5722, 0xff795548, 0xff607d8b));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
