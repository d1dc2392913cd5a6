package com.jalnera.map.api.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * The other side's marker: the same icon inside an orange ring, so it is told apart from the own
 * marker drawn from the same bitmap.
 */
public class OpponentMarkerIconBuilder extends MarkerIconBuilder {

    public static OpponentMarkerIconBuilder create() {
        return new OpponentMarkerIconBuilder();
    }

    @Override
    public View build(Context context) {
        View view = super.build(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(Math.max(1, width / 8), Color.rgb(0xFF, 0x8C, 0x00));
        view.setBackground(ring);
        int padding = Math.max(1, width / 8);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
