/*
 * A title-bar layout that inflates its child views into itself and takes its initial title from
 * the first attribute of its styleable set. The back button has a 30dp expanded touch area and by
 * default finishes the host, which must then be an Activity. Callers can replace that handler and
 * set the title text and colour. The slot on the right shows either text or an icon, each with its
 * own click handler, and can be hidden again. All setters use child views found once in init, so
 * they must be called after construction.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Px;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdedex.core.widget.recyclerviewpager.TouchAreaHelper;
import com.ixdedex.mobiletalk.AppStyles;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;

/**
 * 标题栏
 */
public class TitleView extends RelativeLayout {
    private Context mContext;
    private String mTitle;

    private TextView titleText;
    private TextView otherText;
    private ImageView otherIcon;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        // A defStyleAttr of -1 is passed up to RelativeLayout.
        this(context, attrs, -1);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppStyles.Styleable.TitleView);
        // Index 0 is the first attribute in AppStyles.Styleable.TitleView; it is null when the
        // attribute is absent or attrs is null.
        mTitle = typedArray.getString(0);
        // The TypedArray must be recycled after reading, and mTitle keeps the copied value.
        typedArray.recycle();

        this.mContext = context;
        // init runs after mContext is assigned, because it inflates with that context.
        init();
    }

    private void init() {
        // With attachToRoot true, inflate returns this view, so the lookups below search the newly
        // added children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_titleview, this, true);

        View backView = view.findViewById(R.id.iv_back);
        TouchAreaHelper.expandTouchArea(backView, ResourceUtils.dp2px(30));
        backView.setOnClickListener(this::onBackClicked);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        otherText = (TextView) view.findViewById(R.id.tv_other);
        otherIcon = (ImageView) view.findViewById(R.id.iv_other);

        // With no title attribute or an empty one, the title view keeps whatever text the layout
        // gives it.
        if (!TextUtils.isEmpty(mTitle)) {
            titleText.setText(mTitle);
        }
    }

    private void onBackClicked(View view) {
        ((Activity) mContext).finish();
    }

    public void setOnBackListener(OnClickListener l) {
        // Replaces the default finish-on-back handler; the expanded touch area from init stays in
        // place.
        findViewById(R.id.iv_back).setOnClickListener(l);
    }

    public void setOnBackListener(OnClickListener l, @DrawableRes int resId) {
        ImageView backIconView = (ImageView) findViewById(R.id.iv_back);
        backIconView.setImageResource(resId);
        // Swaps the back icon as well as the handler.
        backIconView.setOnClickListener(l);
    }

    /**
     * 设置标题文字
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * 设置标题文字
     */
    public void setTitle(String title, @ColorInt int color) {
        titleText.setText(title);
        titleText.setTextColor(color);
    }

    /**
     * 在标题右边显示文字
     */
    public void setOther(String string, OnClickListener onClickListener) {
        otherText.setVisibility(View.VISIBLE);
        otherText.setText(string);
        otherText.setOnClickListener(onClickListener);
    }

    /**
     * 在标题右边显示图标，仅做图标使用
     */
    public void setOtherIcon(int resId, OnClickListener onClickListener) {
        otherIcon.setVisibility(View.VISIBLE);
        otherIcon.setImageResource(resId);
        otherIcon.setOnClickListener(onClickListener);

        // The touch area is expanded again on every call, by 10dp around the icon.
        TouchAreaHelper.expandTouchArea(otherIcon, ResourceUtils.dp2px(10));
    }

    /**
     * 在标题右边显示图标，可修改图标宽高
     */
    public void setOtherIcon(int resId, @Px int size, OnClickListener onClickListener) {
        setOtherIcon(resId, size, size, onClickListener);
    }

    /**
     * 在标题右边显示图标，可修改图标宽高
     */
    public void setOtherIcon(int resId, @Px int width, @Px int height, OnClickListener onClickListener) {
        ViewGroup.LayoutParams params = otherIcon.getLayoutParams();
        // If the icon has no layout params, the size is left unchanged and only the image and
        // click handler are set.
        if (params != null) {
            params.height = height;
            params.width = width;
            otherIcon.setLayoutParams(params);
        }
        setOtherIcon(resId, onClickListener);
    }

    /**
     * 隐藏标题右边控件
     */
    public void setOtherGone() {
        // Hides both right-side controls at once, because either one may have been made visible.
        otherIcon.setVisibility(View.GONE);
        otherText.setVisibility(View.GONE);
    }
}
