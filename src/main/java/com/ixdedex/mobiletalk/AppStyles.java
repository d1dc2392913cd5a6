/*
 * Exposes R.styleable attribute arrays as public constants in two holder classes.
 */
package com.ixdedex.mobiletalk;

/**
 * The attribute sets the app's custom views read (res/values/attrs_core.xml).
 */
public final class AppStyles {

    /**
     * Despite its name, this class also holds the SearchView and InputView arrays.
     */
    public static final class DynamicAudioImageStyle {
        public static final int[] SearchView = R.styleable.SearchView;
        public static final int[] InputView = R.styleable.InputView;
        public static final int[] DynamicAudioImageView = R.styleable.DynamicAudioImageView;
    }

    public static final class Styleable {
        public static final int[] TitleView = R.styleable.TitleView;
    }
}
