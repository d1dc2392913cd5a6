/*
 * A pill-shaped on/off toggle drawn straight onto the canvas. A click flips the checked flag
 * through setChecked, which redraws and notifies the listener only when the value really changes.
 * The initial state and the checked track colour come from the layout's SwitchButton attributes,
 * and the unchecked track always uses a fixed grey. Measuring asks for 52×32 dp, which the
 * parent's spec may override.
 */
package com.ixdedex.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixdedex.core.R;

/**
 * 开关：点击切换，状态改变时通知 {@link OnCheckedChangeListener}
 */
public class SwitchButton extends View {
    private static final int UNCHECKED_COLOR = Color.parseColor("#DDDDDD");

    /**
     * The state that onDraw shows. It changes only through setChecked, so the redraw and the
     * listener call stay in step with it.
     */
    private boolean checked;
    private final int checkedColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read once here, and the TypedArray is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        checked = a.getBoolean(R.styleable.SwitchButton_sb_checked, false);
        checkedColor = a.getColor(R.styleable.SwitchButton_sb_checked_color, Color.parseColor("#51D367"));
        a.recycle();
        // Lets taps reach performClick, which is where the toggle happens.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wanted size unless the spec forces another. At density 2 the wish
        // is 104×64 px, but under an EXACTLY 200 px width spec the view still gets 200.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // Half the height gives fully round ends; a 64 px tall view gets radius 32.
        float radius = h / 2;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(checked ? checkedColor : UNCHECKED_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob sits at the right end when checked and at the left end when not. Its radius is
        // 2 px less than the track's, which leaves a thin ring of track colour around it.
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius - 2, paint);
    }

    @Override
    public boolean performClick() {
        // The toggle runs before super.performClick, so a plain OnClickListener already sees the
        // new state.
        setChecked(!checked);
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // An equal value returns early with no redraw and no listener call, so setting the same
        // state twice notifies at most once.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
