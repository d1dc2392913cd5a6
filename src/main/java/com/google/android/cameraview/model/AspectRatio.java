/*
 * Reduces a width and height by their greatest common divisor, so equal ratios compare and hash
 * alike.
 */
package com.google.android.cameraview.model;

/**
 * A width to height ratio, kept in lowest terms, so 8:6 and 4:3 are equal.
 */
public class AspectRatio {

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int a = x;
        int b = y;
        // Euclid's algorithm: for 1920 and 1080 the remainders run 840, 240, 120, 0, which leaves
        // a at 120, so the ratio becomes 16:9.
        while (b != 0) {
            int r = a % b;
            a = b;
            b = r;
        }
        return new AspectRatio(x / a, y / a);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio other = (AspectRatio) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
