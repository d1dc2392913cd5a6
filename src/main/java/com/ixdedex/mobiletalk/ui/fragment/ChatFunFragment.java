/*
 * Builds a four-column grid of extra chat actions for one account and routes each tap to a picker,
 * a camera, a call, a contact selector or the host activity. The set of buttons depends on the
 * type argument, and each button carries a type code that handleFunClick switches on. The host
 * context must implement FunCallback for location and navigation, and picked gallery media is
 * forwarded to it as a ChatActivity. The item height is derived from the keyboard panel height, so
 * two rows fill the panel.
 */
package com.ixdedex.mobiletalk.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.media.rximagepicker.ImagePickerConfig;
import com.ixdedex.media.rximagepicker.ImagePickerService;
import com.ixdedex.media.rximagepicker.extension.MimeType;
import com.ixdedex.media.rximagepicker.extension.entity.Item;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.base.BaseAdapter;
import com.ixdedex.mobiletalk.base.BaseFragment;
import com.ixdedex.mobiletalk.base.BaseViewHolder;
import com.ixdedex.mobiletalk.ui.activity.ChatActivity;
import com.ixdedex.mobiletalk.ui.activity.CollectActivity;
import com.ixdedex.mobiletalk.ui.activity.PhotoGraphActivity;
import com.ixdedex.mobiletalk.ui.activity.SelectContactActivity;
import com.ixdedex.mobiletalk.ui.activity.SendPacketActivity;
import com.ixdedex.mobiletalk.ui.activity.pay.GiftRedPackageActivity;
import com.ixdedex.mobiletalk.ui.activity.video.CallRingPlayer;
import com.ixdedex.mobiletalk.ui.activity.video.zego.SingleVideoInfo;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.qingmei2.rximagepicker.core.RxImagePicker;

import java.util.ArrayList;
import java.util.List;

public class ChatFunFragment extends BaseFragment {

    /**
     * Implemented by the hosting activity. initData casts the context to it, so a host without it
     * fails there.
     */
    public interface FunCallback {
        void openNavigation(String address);

        void openLocation();
    }

    private RecyclerView funList;

    private FunAdapter funAdapter;
    /**
     * The order here is the display order. The type codes are the switch keys and do not follow
     * positions; for example, location (6) is listed after collect (7).
     */
    private List<FunItem> mList;

    private int mType;
    private String mAccount;

    private FunCallback callback;

    public static ChatFunFragment newInstance(String account, int type) {
        ChatFunFragment fragment = new ChatFunFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_fun_chat;
    }

    @Override
    protected void initView() {
        funList = (RecyclerView) mRootView.findViewById(R.id.rv_data);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        callback = (FunCallback) mContext;

        // A missing type reads as 0, which shows the full set of buttons.
        mType = getArguments().getInt("type");
        mAccount = getArguments().getString("account");

        mList = new ArrayList<>();
        mList.add(new FunItem(0, "相册", R.mipmap.chat_fun_photo));
        mList.add(new FunItem(1, "拍摄", R.mipmap.chat_fun_photografy));
        mList.add(new FunItem(2, "视频通话", R.mipmap.chat_fun_call));
        // Only type 0 adds the card and points-packet buttons, giving 8 items; any other type gets
        // 6.
        if (mType == 0) {
            mList.add(new FunItem(3, "名片", R.mipmap.chat_fun_card));
            mList.add(new FunItem(5, "积分红包", R.mipmap.chat_fun_integral_packet));
        }
        mList.add(new FunItem(7, "收藏", R.mipmap.chat_fun_collect));
        mList.add(new FunItem(6, "位置", R.mipmap.chat_fun_location));
        mList.add(new FunItem(8, "步行导航", R.mipmap.chat_fun_navigation));

        // Four columns, so 8 items make exactly the two rows the holder height is divided by.
        funList.setLayoutManager(new GridLayoutManager(mContext, 4));
        funAdapter = new FunAdapter(mContext);
        funAdapter.setData(mList);
        funList.setAdapter(funAdapter);
    }

    private class FunItem {
        private int type;       // 类型
        private String title;    // 介绍
        private int resId;      // 图标

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public int getResId() {
            return resId;
        }

        public FunItem(int type, String title, int resId) {
            this.type = type;
            this.title = title;
            this.resId = resId;
        }
    }

    public class FunAdapter extends BaseAdapter<FunItem> {

        /**
         * Shared by every button, so any accepted tap blocks taps on all buttons for the next 800
         * ms.
         */
        private long lastClickTime;

        public FunAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder onCreate(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the XML root's layout params are not applied;
            // FunViewHolder sets its own.
            return new FunViewHolder(View.inflate(mContext, R.layout.item_chat_fun, null));
        }

        @Override
        public void onBind(@NonNull BaseViewHolder holder, int position) {
            FunViewHolder funHolder = (FunViewHolder) holder;

            // Reads the fragment's mList by position, the same list passed to setData.
            FunItem item = mList.get(position);
            funHolder.iconView.setImageResource(item.getResId());
            funHolder.titleView.setText(item.getTitle());
            funHolder.iconView.setOnClickListener(view -> onItemClick(item, view));
        }

        private void onItemClick(FunItem item, View view) {
            handleFunClick(view, item);
        }

        private void handleFunClick(View view, FunItem item) {
            long nowTime = System.currentTimeMillis();
            // Ignored taps do not move lastClickTime. For example, with taps at 0, 500 and 900 ms,
            // the 500 ms tap is dropped and the 900 ms tap is accepted, because it is 900 ms after
            // the last accepted tap.
            if (nowTime - lastClickTime < 800) {
                return;
            }
            lastClickTime = nowTime;
            switch (item.getType()) {
                case 0:      // 相册
                    // Opens the gallery for every MIME type with single selection in three
                    // columns; the chosen item arrives in onImagePicked.
                    RxImagePicker.INSTANCE
                            .create(ImagePickerService.class)
                            .openGallery(mContext, new ImagePickerConfig(MimeType.INSTANCE.ofAll(),
                                            true)
                                            .spanCount(3)
                                            .maxSelectable(1)
                                            .countable(false)
                                            .build())
                            .subscribe(this::onImagePicked);
                    break;
                case 1:      // 拍摄
                    PackageManager pm = mContext.getPackageManager();
                    // Any of the three camera features is enough to start capture with request
                    // code 102.
                    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                            || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                            || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                        PhotoGraphActivity.startForPicture((Context) mContext, false, 102);
                    } else {
                        ToastUtils.showWarning("未检测到摄像头");
                    }
                    break;
                case 2:      // 视频通话
                    // For mType >= 1, a contact is picked first. Otherwise the call goes straight
                    // to this account, using its stored contact record, and the repository is
                    // closed right after the lookup.
                    if (mType >= 1) {
                        SelectContactActivity.launch(mContext, mAccount, null, 106);
                    } else {
                        ContactRepository repository = new ContactRepository();
                        ContactModel contactModel = repository.findByAccount(mAccount);
                        repository.close();
                        if (contactModel != null) {
                            SingleVideoInfo videoInfo = new SingleVideoInfo();
                            videoInfo.setAccount(mAccount);
                            videoInfo.setClientId(contactModel.getClientId());
                            videoInfo.setNickName(contactModel.getNickName());
                            videoInfo.setPortraitUri(contactModel.getPortraitUri());
                            videoInfo.setStatus(contactModel.getAccountType());

                            CallRingPlayer.startSingleCall(mContext, videoInfo, false);
                        } else {
                            ToastUtils.showWarning("未找到相关信息");
                        }
                    }
                    break;
                case 3:      // 名片
                    SelectContactActivity.launchForResult(mContext, mAccount, null, 102, 103);
                    break;
                case 4:      // 礼物红包
                    GiftRedPackageActivity.start(mContext);
                    break;
                case 5:      // 积分红包
                    SendPacketActivity.start(mContext, mAccount, 105);
                    break;
                case 6:      // 位置
                    callback.openLocation();
                    break;
                case 7:      // 收藏
                    CollectActivity.startWithRequestCode(mContext, mAccount, 1, mType >= 1, 106);
                    break;
                case 8:      // 步行导航
                    // Passes the account as the argument to openNavigation.
                    callback.openNavigation(mAccount);
                    break;
            }
        }

        private void onImagePicked(com.qingmei2.rximagepicker.entity.Result resultData) {
            // A null item is ignored. Images are sent as a path, and videos are first measured,
            // with size[0] and size[1] passed as width and height. Any other type shows a warning.
            Item item = (Item) resultData.getParcelableExtra("EXTRA_ITEM");
            if (item != null) {
                if (item.isImage()) {
                    ((ChatActivity) mContext).sendImage(item.getPath());
                } else if (item.isVideo()) {
                    int[] size = FileUtils.getVideoSizeByFrame(item.getPath());
                    ((ChatActivity) mContext).sendVideo(item.getPath(), size[0], size[1]);
                } else {
                    ToastUtils.showWarning("暂不支持此格式");
                }
            }
        }

        public class FunViewHolder extends BaseViewHolder {

            public ImageView iconView;
            public TextView titleView;

            public FunViewHolder(View itemView) {
                super(itemView);
                // Row height is the panel height minus 81 dp, halved for two rows. For example, an
                // 800 px panel at density 2 gives (800 - 162) / 2 = 319 px per item.
                itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (cn.dreamtobe.kpswitch.util.KeyboardUtil.getValidPanelHeight(FunAdapter.this.mContext) - ResourceUtils.dp2px(14 + 25 + 6 + 36)) / 2));
                iconView = (ImageView) itemView.findViewById(R.id.iv_fun);
                titleView = (TextView) itemView.findViewById(R.id.tv_fun);
            }

        }

    }

}
