/*
 * Shows another user's profile and lets the viewer send a friend request, accept a pending request
 * or blacklist the requester. The constructor stores the account and type and calls setupDialog.
 * That method inflates the views, wires three buttons through a two-second click throttle, and
 * requests the friend info. The response fills in the name and avatar and decides which action
 * controls become visible. mAccount is shared by every request and is overwritten with the
 * server's account once the info arrives. Each action shows a toast and dismisses on success, and
 * a failed info request dismisses the dialog.
 */
package com.ixdedex.mobiletalk.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.http.image.loader.ImageRequestBuilder;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.model.UserModel;
import com.ixdedex.mobiletalk.util.ImageUrls;
import com.ixdedex.mobiletalk.util.ResourceUtils;
import com.ixdedex.mobiletalk.util.ToastUtils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class UserInfoDialog {

    private Context mContext;
    private Dialog mDialog;
    /**
     * The account every request targets. It starts as the caller's value and is replaced in
     * bindUser by the account the server returns.
     */
    private String mAccount;
    /**
     * The lookup type passed to getFriendInfo. It is null when the two-argument constructor is
     * used.
     */
    private String mType;

    public UserInfoDialog(Context context, String account) {
        this(context, null, account);
    }

    public UserInfoDialog(Context context, String type, String account) {
        mContext = context;
        mType = type;
        mAccount = account;
        setupDialog();
    }

    /**
     * The Disposables returned by subscribe are not kept, which is what the CheckResult lint check
     * would flag.
     */
    @SuppressLint("CheckResult")
    public void setupDialog() {
        mDialog = new Dialog(mContext, R.style.ChatDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_userinfo, null);
        ImageView mIvIcon = view.findViewById(R.id.iv_icon);
        TextView mTvName = view.findViewById(R.id.tv_name);
        TextView mTvTips = view.findViewById(R.id.tv_tips);
        LinearLayout mLlytReply = view.findViewById(R.id.llyt_reply);
        TextView mTvBlacklist = view.findViewById(R.id.tv_blacklist);
        TextView mTvAgree = view.findViewById(R.id.tv_agree);
        TextView mTvAdd = view.findViewById(R.id.tv_add);
        // The blacklist button calls reject, the agree button calls addContact through onAddClick,
        // and the add button calls apply through onApplyClick.
        throttledClicks(mTvBlacklist)
                .subscribe(it -> onBlacklistClick(it));
        throttledClicks(mTvAgree)
                .subscribe(it -> onAddClick(it));
        throttledClicks(mTvAdd)
                .subscribe(it -> onApplyClick(it));
        NetworkClient.getInstance().create(MobileTalkApi.class).getFriendInfo(mType, mAccount).enqueue(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                bindUser((UserModel) data);
            }

            public void bindUser(UserModel model) {
                // Later button actions use this server-provided account rather than the one passed
                // to the constructor.
                mAccount = model.getAccount();
                mTvName.setText(model.getAliasName());
                AppUtils.getAppComponent().getImageLoader().loadImage(mContext, ImageRequestBuilder.builder()
                        .url(ImageUrls.buildImageUrl(model.getPortraitUri()))
                        .imageRadius(ResourceUtils.dp2px(7))
                        .imageView(mIvIcon).build());
                // For relation 0 or 3, a null applicant or the current account as applicant shows
                // the add button. Otherwise the other user has applied, so the reply row is shown
                // instead.
                if (model.getFriendRelation() == 0 || model.getFriendRelation() == 3) {
                    if (model.getApplyNum() == null || model.getApplyNum().equals(AccountInfo.getInstance().getAccount())) {
                        mTvAdd.setVisibility(View.VISIBLE);
                    } else {
                        mLlytReply.setVisibility(View.VISIBLE);
                    }
                } else if (model.getFriendRelation() == 2) {
                    mTvAdd.setVisibility(View.VISIBLE);
                } else if (model.getFriendRelation() == 1) {
                    if (model.getFriendRelation2() != 1) {
                        mTvAdd.setVisibility(View.VISIBLE);
                    } else {
                        mTvTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Both failure overloads close the dialog after the base handling, so it never stays
            // open with empty fields.
            @Override
            public void onFail() {
                super.onFail();
                UserInfoDialog.this.dismiss();
            }

            @Override
            public void onFail(int code, String msg) {
                super.onFail(code, msg);
                UserInfoDialog.this.dismiss();
            }
        });
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(view);
    }

    private void onBlacklistClick(Unit click) {
        this.reject();
    }

    private void onAddClick(Unit click) {
        this.addContact();
    }

    private void onApplyClick(Unit click) {
        this.apply();
    }

    /**
     * throttleFirst passes the first click and drops the rest for two seconds. Double taps
     * therefore cannot send the same request twice.
     */
    private Observable<Unit> throttledClicks(View view) {
        return com.jakewharton.rxbinding3.view.RxView.clicks(view)
                .throttleFirst(2, TimeUnit.SECONDS);
    }

    /**
     * 申请好友
     */
    public void apply() {
        // The second argument is sent as null. Nothing in this class runs on failure beyond what
        // BaseCallback does.
        NetworkClient.getInstance().create(MobileTalkApi.class).applyFriend(mAccount, null).enqueue(new BaseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showSuccess(ResourceUtils.getString(R.string.contact_apply_sent));
                UserInfoDialog.this.dismiss();
            }
        });
    }

    /**
     * 黑名单
     */
    public void reject() {
        // Code 3 is sent for blacklisting. The returned ContactModel is not used beyond showing
        // the toast.
        NetworkClient.getInstance().create(MobileTalkApi.class).disposeFriendApply(mAccount, 3).enqueue(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                showBlacklistResult((ContactModel) data);
            }

            public void showBlacklistResult(ContactModel model) {
                ToastUtils.showSuccess(ResourceUtils.getString(R.string.contact_blacklist_succ));
                UserInfoDialog.this.dismiss();
            }
        });
    }

    /**
     * 接受好友申请
     */
    public void addContact() {
        // Code 2 accepts the request. A non-null returned contact is written to the local database
        // through a ContactRepository that is opened and closed within this callback. The toast
        // and the dismiss happen even when the model is null.
        NetworkClient.getInstance().create(MobileTalkApi.class).disposeFriendApply(mAccount, 2).enqueue(new BaseCallback() {
            @Override
            public void onSuccess(Object data) {
                showAddResult((ContactModel) data);
            }

            public void showAddResult(ContactModel model) {
                ToastUtils.showSuccess(ResourceUtils.getString(R.string.contact_add_succ));
                if (model != null) {
                    ContactRepository repository = new ContactRepository();
                    repository.insertOrUpdate(model);
                    repository.close();
                }
                UserInfoDialog.this.dismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
