package com.jalnera.map.api.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ixdedex.map.R;

/**
 * Shows the next turn of a walking navigation from NaviInfo's icon type: 2 left, 3 right,
 * 9 straight on, 15 destination; other types show nothing.
 */
public class NextTurnTipView extends AppCompatImageView {

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconType(int iconType) {
        switch (iconType) {
            case 2:
                setImageResource(R.drawable.ic_turn_left);
                break;
            case 3:
                setImageResource(R.drawable.ic_turn_right);
                break;
            case 9:
                setImageResource(R.drawable.ic_turn_straight);
                break;
            case 15:
                setImageResource(R.drawable.ic_turn_end);
                break;
            default:
                setImageDrawable(null);
                break;
        }
    }
}
