/*
 * A horizontal, vertically centred row built from layout attributes. Left icon, left text, right
 * text and right icon are added in that order, each only when its attribute is present. Children
 * declared in the layout are added after these. The whole row takes clicks through
 * setOnSuperTextViewClickListener.
 */
package com.ixdedex.core.widget.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.R;

/**
 * 设置页的一行：横排，可由布局属性给出左图标、左文字、右文字、右图标，也可在布局里放子 View；整行可点击
 */
public class SuperTextView extends LinearLayout {

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        // Resource id 0 means the attribute is absent, and addIcon then adds nothing.
        addIcon(a.getResourceId(R.styleable.SuperTextView_sLeftIconRes, 0));
        // The left text gets weight 1, so it takes the free width and pushes the right-hand items
        // to the end.
        addText(a.getString(R.styleable.SuperTextView_sLeftTextString), 15, "#333333", 1);
        // Weight 0 keeps the right text at its wrapped width.
        addText(a.getString(R.styleable.SuperTextView_sRightTextString), 13, "#999999", 0);
        addIcon(a.getResourceId(R.styleable.SuperTextView_sRightIconRes, 0));
        a.recycle();
    }

    private void addIcon(int resId) {
        if (resId != 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(resId);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void addText(CharSequence text, int sp, String color, float weight) {
        // A missing attribute gives null and adds nothing; an empty string still adds a view.
        if (text == null) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        // The padding is 16 raw pixels on each side, not dp.
        view.setPadding(16, 0, 16, 0);
        // Width 0 goes with a positive weight so the text stretches; wrap content is used
        // otherwise.
        addView(view, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
    }

    public void setOnSuperTextViewClickListener(final OnSuperTextViewClickListener listener) {
        // Uses the row's plain click listener, so this replaces any OnClickListener set earlier.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickListener(SuperTextView.this);
            }
        });
    }

    public interface OnSuperTextViewClickListener {
        void onClickListener(SuperTextView superTextView);
    }
}
