package com.zenlator.urdunews.com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a colour of a fixed palette for a key: the same key always gets the same colour.
 */
public class ColorGenerator {

    /** Material design colours (500 shades). */
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B));

    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // The same key always maps to the same palette colour. % is negative for a negative
        // hashCode and abs brings it back into 0..14; for example, -17 % 15 = -2 gives index 2.
        // key must not be null.
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
