package com.ixdedex.media.rximagepicker.extension;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The media types the gallery can offer (a Kotlin-style object, hence INSTANCE).
 */
public final class MimeType {

    public static final MimeType INSTANCE = new MimeType();

    private static final String[] IMAGES = {"image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp"};
    private static final String[] VIDEOS = {"video/mp4", "video/3gpp", "video/quicktime", "video/x-matroska", "video/webm"};

    private MimeType() {
    }

    /**
     * Pictures only.
     */
    public Set<String> getMimeTypes() {
        return new HashSet<>(Arrays.asList(IMAGES));
    }

    /**
     * Pictures and videos.
     */
    public Set<String> ofAll() {
        Set<String> all = getMimeTypes();
        all.addAll(Arrays.asList(VIDEOS));
        return all;
    }
}
