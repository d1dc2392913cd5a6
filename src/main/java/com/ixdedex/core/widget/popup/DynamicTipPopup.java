/*
 * Wraps a PopupWindow with a transparent background around one content view, set up by chained
 * calls that start from create. The content size comes from the width and height passed to
 * setContentView. When those aren't positive, it comes from the measured size, which exists only
 * after apply. showAtAnchorView turns the vertical and horizontal codes into drop-down offsets
 * from the anchor and then adds the extra x and y.
 */
package com.ixdedex.core.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 依附于某个 View 弹出的小菜单。
 * 竖直位置 vertical：0 与锚点居中对齐，1 在上方，2 在下方，3 顶部对齐，4 底部对齐；
 * 水平位置 horizontal：0 居中，1 在左侧，2 在右侧，3 左对齐，4 右对齐。
 */
public class DynamicTipPopup {
    private final Context context;
    private final PopupWindow popupWindow = new PopupWindow();
    /**
     * Kept so that apply, showAtAnchorView and findViewById can reach the view; it is null until
     * setContentView runs.
     */
    private View contentView;

    private DynamicTipPopup(Context context) {
        this.context = context;
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static DynamicTipPopup create(Context context) {
        return new DynamicTipPopup(context);
    }

    public DynamicTipPopup setContentView(View view, int width, int height) {
        contentView = view;
        popupWindow.setContentView(view);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        return this;
    }

    public DynamicTipPopup setContentView(int layoutId, int width, int height) {
        // Inflated with a null parent, so the width and height come only from the arguments.
        return setContentView(LayoutInflater.from(context).inflate(layoutId, null), width, height);
    }

    public DynamicTipPopup setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
        return this;
    }

    /**
     * 可获得焦点，并且点击外部时关闭
     */
    public DynamicTipPopup setFocusAndOutsideEnable(boolean enable) {
        popupWindow.setFocusable(enable);
        popupWindow.setOutsideTouchable(enable);
        return this;
    }

    /**
     * 设置完成后调用，测量内容大小
     */
    public DynamicTipPopup apply() {
        // Unspecified specs let the content report its natural size, which is used when the popup
        // width or height is not positive, such as WRAP_CONTENT (-2).
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return this;
    }

    public void showAtAnchorView(View anchor, int vertical, int horizontal, int x, int y) {
        // A positive popup size wins. Otherwise the measured size from apply is used, which is 0
        // if apply never ran.
        int width = popupWindow.getWidth() > 0 ? popupWindow.getWidth() : contentView.getMeasuredWidth();
        int height = popupWindow.getHeight() > 0 ? popupWindow.getHeight() : contentView.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        // showAsDropDown 的原点是锚点的左下角
        int[] yOffsets = {-(anchorHeight + height) / 2, -(anchorHeight + height), 0, -anchorHeight, -height};
        // With anchor width 200 and popup width 80: code 0 gives 60, 1 gives -80, 2 gives 200, 3
        // gives 0 and 4 gives 120.
        int[] xOffsets = {(anchorWidth - width) / 2, -width, anchorWidth, 0, anchorWidth - width};
        popupWindow.showAsDropDown(anchor, xOffsets[horizontal] + x, yOffsets[vertical] + y);
    }

    public <T extends View> T findViewById(int id) {
        // Searches inside the content view, so setContentView must come first.
        return contentView.findViewById(id);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
