/*
 * Builds a full-screen, focusable popup that stacks one icon-and-label row per label in a vertical
 * container. A tap on the popup background dismisses it. A tap on a row passes that row's index to
 * the listener but does not dismiss the popup, so the listener must dismiss it if needed.
 * iconResIds must have at least as many entries as labels, because row i reads iconResIds[i].
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;

/**
 * 菜单弹出框
 */
public class MenuPopup extends PopupWindow {
    private int[] iconResIds;
    private String[] labels;
    private Context mContext;
    private LinearLayout itemContainer;
    private OnPopClickListener listener;

    /**
     * init runs inside the constructor, so the rows are built from the arrays as they are at that
     * moment; a listener set later is still used, because each row reads the field on every click.
     */
    public MenuPopup(@NonNull Context context, int[] iconResIds, String[] labels) {
        this.mContext = context;
        this.iconResIds = iconResIds;
        this.labels = labels;
        init();
    }

    public interface OnPopClickListener {
        void onPopClick(int position);
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        this.listener = listener;
    }

    private void init() {
        View view = View.inflate(mContext, R.layout.item_menupop, null);
        // Clicks on the rows are handled by the rows themselves and are not passed up here; only
        // taps on the bare background close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        itemContainer = (LinearLayout) view.findViewById(R.id.llyt_data);

        //动态添加View
        for (int i = 0; i < labels.length; i++) {
            TextView itemText = new TextView(mContext);
            itemText.setTextColor(ResourceUtils.getColor(R.color.color_small_text));
            // dp2px is used with COMPLEX_UNIT_PX, so the text is 12 dp-equivalent pixels rather
            // than 12sp and ignores the user's font scale.
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.dp2px(12));
            itemText.setText(labels[i]);
            itemText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getResources().getDrawable(iconResIds[i]), null, null, null);
            itemText.setCompoundDrawablePadding(ResourceUtils.dp2px(8));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //第一个的顶部marginTop
            params.topMargin = ResourceUtils.dp2px(i == 0 ? 33 : 12);
            //最后一个的底部marginBottom
            params.bottomMargin = ResourceUtils.dp2px(i == labels.length - 1 ? 33 : 12);
            // With one label, row 0 is both first and last, so it gets 33dp above and below. With
            // three labels the vertical margins are 33/12, 12/12 and 12/33 (top/bottom).
            params.leftMargin = ResourceUtils.dp2px(27);
            itemText.setLayoutParams(params);
            itemText.setGravity(Gravity.CENTER_VERTICAL);
            // The index is copied into a final local so each anonymous listener keeps its own row
            // number.
            final int position = i;
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPopClick(position);
                    }
                }
            });

            itemContainer.addView(itemText);
        }

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the background cover the whole screen, so the
        // tap-to-dismiss area covers it too.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
    }
}
