/*
 * Shows the gift red-package screen: a title bar with a "more" icon, an amount view, a greeting
 * input and a send area. Each edit to the amount view is mirrored into amountShowText as a
 * currency sign followed by the amount, drawn at two sizes. Clicks on the amount view flip
 * toggleState. The send area shares the same click handler, where any id other than the amount
 * view falls to the default branch and does nothing.
 */
package com.ixdedex.mobiletalk.ui.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ixdedex.core.utils.texts.SpannableBuilder;
import com.ixdedex.core.widget.rwidget.RRelativeLayout;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.ui.widget.TitleView;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

public class GiftRedPackageActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private TitleView titleView;

    private TextView    tipAmountText;
    private TextView    tipCurrencyText;
    private TextView    amountText;
    private TextView    amountShowText;
    private RRelativeLayout sendLayout;
    private boolean         toggleState = false;
    private AppCompatEditText greetingsEdit;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, such as an application or
     * service context, because Android needs a task to start an activity from such a context.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, GiftRedPackageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_gift_red_package;
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_gift_red_package);
        // The title is tinted with the red-package colour, and the more icon calls the static
        // onMoreIconClick, which only shows a short toast.
        titleView.setTitle(getString(R.string.title_pay_gift_red_package),
                ResourceUtils.getColor(R.color.pay_gift_red_package));
        titleView.setOtherIcon(R.mipmap.ic_gift_red_package_more,
                GiftRedPackageActivity::onMoreIconClick);

        tipAmountText = findViewById(R.id.tv_red_package_tip_amount);
        tipCurrencyText = findViewById(R.id.tv_red_package_tip_currency);
        amountText = findViewById(R.id.tv_red_package_amount);
        amountShowText = findViewById(R.id.tv_amount_show);
        sendLayout = findViewById(R.id.rl_red_package_send);
        greetingsEdit = findViewById(R.id.tv_greetings);

        amountText.setOnClickListener(this);
        // The text watcher drives afterTextChanged, so amountShowText is rewritten on every change
        // to the amount.
        amountText.addTextChangedListener(this);
        sendLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    private static void onMoreIconClick(View v) {
        ToastUtils.showShortToast("啥子东西");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_red_package_amount:
                toggleAmountState();
                break;
            default:
                break;
        }
    }

    /**
     * Flips toggleState, which starts false, on each click of the amount view.
     */
    private void toggleAmountState() {
        if (toggleState) {
            toggleState = false;
        } else {
            toggleState = true;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Builds the text from "¥" followed by the new amount, passing 20sp and 45sp sizes
        // (converted to pixels) after the sign and after the amount. For example, an amount of
        // "88" shows as "¥88", and an empty amount leaves just the sign.
        amountShowText.setText(
                SpannableBuilder.create("¥").textSize(ResourceUtils.spToPx(20.0F))
                        .append(s.toString())
                        .textSize(ResourceUtils.spToPx(45.0F))
                        .build()
        );

    }
}
