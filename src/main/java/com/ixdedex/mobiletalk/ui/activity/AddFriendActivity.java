/*
 * Entry screen for adding friends, with rows for search, the phone book, radar, the user's own QR
 * code and scanning. The phone book, radar and QR rows open other screens through onClick. The
 * scan row gets no listener here; it is handed to QrScanHandler in initData, and onActivityResult
 * forwards results to that handler, so initData must have run first.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.ui.cache.QrScanHandler;
import com.ixdedex.mobiletalk.ui.widget.SearchView;

/**
 * <p>描述：添加好友（搜索，二维码，扫一扫，手机联系人等）</p>
 */
public class AddFriendActivity extends BaseActivity {
    private LinearLayout scanLayout;       //扫一扫
    private LinearLayout phoneBookLayout;  //手机通讯录
    private LinearLayout radarLayout;      //雷达加好友
    private TextView     qrText;           //二维码

    private SearchView     searchView;     //搜索View

    /**
     * Created in initData around scanLayout; onActivityResult calls it without a null check.
     */
    private QrScanHandler  qrScanHandler;  //二维码扫描结果处理

    @Override
    protected int getViewId() {
        return R.layout.activity_addfriend;
    }

    @Override
    protected void initView() {
        scanLayout = (LinearLayout) findViewById(R.id.llyt_scan);
        phoneBookLayout = (LinearLayout) findViewById(R.id.llyt_phonebook);
        radarLayout = (LinearLayout) findViewById(R.id.llyt_radar);
        qrText = (TextView) findViewById(R.id.tv_qr);
        searchView = (SearchView) findViewById(R.id.sv_data);
    }

    @Override
    protected void setListener() {
        phoneBookLayout.setOnClickListener(this::onClick);
        radarLayout.setOnClickListener(this::onClick);
        qrText.setOnClickListener(this::onClick);
    }

    @Override
    protected void initData() {
        qrScanHandler = new QrScanHandler(this, QrScanHandler.alternateType, scanLayout);
        //设置二维码Text
        qrText.setText(getString(R.string.contact_account_my, AccountInfo.getInstance().getAccount()));
        //设置搜索设置的类型
        searchView.setType(102);
    }

    public void onClick(View view) {
        // Returns at once when ResourceUtils.isDoubleClick reports a repeated tap, before any
        // screen is started.
        if (ResourceUtils.isDoubleClick()) return;
        switch (view.getId()) {
            case R.id.llyt_phonebook:
                //跳转手机联系人
                SessionNavigator.startActivity2(this, PhoneBookActivity.class);
                break;
            case R.id.tv_qr:
                //跳转二维码界面
                SessionNavigator.startActivity2(this, QrCodeActivity.class);
                break;
            case R.id.llyt_radar:
                //跳转雷达添加好友
                SessionNavigator.startActivity2(this, RadarAddActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is forwarded after the base class has handled it.
        qrScanHandler.handleActivityResult(requestCode, resultCode, data);
    }
}
