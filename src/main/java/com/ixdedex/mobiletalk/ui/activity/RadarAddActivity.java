/*
 * Runs a nearby-people search. Once location and storage permission are granted, it plays the
 * radar sound, shows the scan view, takes a single location fix, then polls the nearby-people API
 * with that position every three seconds until the activity is destroyed. Each poll replaces the
 * rows in friendsLayout, and a row's delete button sends a relation update and removes the row at
 * once. The cancelled flag, set on cancel, back and destroy, makes late poll results do nothing,
 * and onDestroy releases the location subscription and sound, queues a RefreshDataJob and calls
 * removeNearbyPoint.
 */
package com.ixdedex.mobiletalk.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdedex.core.rx.lifecycle.ActivityLifecycle;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseActivity;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.service.RefreshDataJob;
import com.ixdedex.mobiletalk.ui.widget.RadarScanView;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.SoundPlayer;
import com.ixdedex.mobiletalk.util.ToastUtils;
import com.jalnera.map.api.utils.GPS;
import com.jalnera.map.scenes.location.LocationClient;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RadarAddActivity extends BaseActivity {

    private RadarScanView   radarView;

    private LinearLayout    friendsLayout;

    private TextView        cancelButton;

    private SoundPlayer     radarPlayer;

    /**
     * Location subscription; it is disposed on the first fix so only one position is used, and
     * disposed again in onDestroy in case no fix arrived.
     */
    private Disposable      scanDisposable;

    /**
     * Checked by showNearbyContacts so that results arriving after the user leaves don't rebuild
     * the list.
     */
    private boolean         cancelled = false;

    @Override
    protected void initView() {
        cancelButton = findViewById(R.id.tv_cancel);
        radarView = findViewById(R.id.rsv_data);
        friendsLayout = findViewById(R.id.llyt_friend);
    }

    @Override
    protected void setListener() {
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
    }

    private void onCancelClicked(View view) {
        // Set before finish so a poll result arriving while the activity closes is ignored.
        cancelled = true;
        finish();
    }

    @Override
    protected void initData() {
        radarPlayer = new SoundPlayer();

        // With both groups already granted the scan starts at once; otherwise it starts only from
        // the grant callback.
        if (AndPermission.hasPermissions(this, Permission.Group.LOCATION, Permission.Group.STORAGE)) {
            startRadarScan();
        } else {
            AndPermission.with(this)
                    .runtime().permission(Permission.Group.LOCATION, Permission.Group.STORAGE)
                    .onGranted(permissions -> onLocationPermissionGranted(permissions))
                    .onDenied(permissions -> onLocationPermissionDenied(permissions))
                    .start();
        }
    }

    private void onLocationPermissionGranted(List<String> permissions) {
        startRadarScan();
    }

    private static void onLocationPermissionDenied(List<String> permissions) {
        // On denial only a warning is shown, and the scan never starts.
        ToastUtils.showWarning("权限被禁止");
    }

    private void startRadarScan() {
        radarPlayer.playWhenLoaded(R.raw.radar, true);
        radarView.setVisibility(View.VISIBLE);

        scanDisposable = LocationClient.getInstance().requestLocation(this)
                .subscribe(new Consumer<GPS>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void accept(GPS gps) throws Exception {
                        // 结束扫描
                        scanDisposable.dispose();

                        // 获取数据
                        AppLogger.debug(gps.getLatitude() + "-------");
                        // An invalid fix ends the search with a warning and no polling.
                        if (gps.isInvalid()) {
                            ToastUtils.showWarning(getString(R.string.tip_location_fail));
                            return;
                        }

                        // The request runs on the io scheduler, results come back on the main
                        // thread for view updates, and the stream is bound to DESTROY so it stops
                        // with the activity.
                        NetworkClient.getInstance().create(MobileTalkApi.class).queryNearbyPeople(gps.getLongitude(), gps.getLatitude())
                                .repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Observable<Object> objectFlowable) throws Exception {
                                        return objectFlowable.flatMap(new Function<Object, ObservableSource<?>>() {
                                            @Override
                                            public ObservableSource<?> apply(Object o) throws Exception {
                                                if (!isDestroyed()) {
                                                    // repeatWhen re-subscribes when a timer emits, so
                                                    // the request is sent again three seconds after each
                                                    // response completes; once isDestroyed is true no
                                                    // timer is emitted and no new request starts.
                                                    return Observable.timer(3, TimeUnit.SECONDS);
                                                } else {
                                                    return Observable.empty();
                                                }
                                            }
                                        });
                                    }
                                }).subscribeOn(Schedulers.io())//子线程执行
                                      .observeOn(AndroidSchedulers.mainThread())//主线程
                                      .compose(RxUtils.bindUntilEvent((ActivityLifecycle) (RadarAddActivity.this),
                                                                              ActivityEvent.DESTROY))
                                      .subscribe(new BaseNetworkSubscriber<BaseModel<List<ContactModel>>>() {
                                            @Override
                                            public void onSuccess(BaseModel<List<ContactModel>> model) {
                                                showNearbyContacts(model.data);
                                            }
                                        }
                                      );
                    }

                });
    }

    /**
     * 显示可添加的通讯录
     *
     * @param data 返回的参数
     */
    public void showNearbyContacts(List<ContactModel> data) {
        // A null list leaves the current rows as they are instead of clearing them.
        if (cancelled || data == null) return;
        // Each poll returns everyone nearby, so the rows of the previous poll are replaced.
        friendsLayout.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            final ContactModel model = data.get(i);

            // Each contact gets its own inflated row, added at index i so the rows follow the
            // server's order.
            View view = View.inflate(this, R.layout.item_add_radar, null);
            loadImage(model.getPortraitUri(), (ImageView) view.findViewById(R.id.iv_icon));
            ((TextView) view.findViewById(R.id.tv_name)).setText(model.getAliasName());

            // The lambda captures this row's model and view, so each delete button acts only on
            // its own contact.
            view.findViewById(R.id.iv_delete).setOnClickListener(v -> deleteContact(model, view, v));
            friendsLayout.addView(view, i);
        }
    }

    private void deleteContact(ContactModel model, View contactView, View deleteView) {
        // The row is removed right away without waiting for the server; the success callback only
        // logs.
        NetworkClient.getInstance().create(MobileTalkApi.class).updateFriendRelation(model.getAccount(),
                                                                                            null,
                                                                                            "3")
                     .enqueue(new BaseCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            AppLogger.debug("delete success");
                        }
                    });

        // 删除view
        friendsLayout.removeView(contactView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super, so the flag is already true by the time onDestroy runs.
        cancelled = true;
    }

    @Override
    public void onDestroy() {
        // Set first so anything delivered during the teardown below is ignored.
        cancelled = true;

        if (scanDisposable != null) {
            scanDisposable.dispose();
        }

        // The sound is stopped and the player dropped, so it cannot keep playing after the screen
        // closes.
        radarPlayer.stop(R.raw.radar);
        radarPlayer = null;

        // Queued in the background so data refreshes after the search without blocking the close.
        IxdedexApp.getJobManager().addJobInBackground(new RefreshDataJob());

        // The response is ignored; the screen is closing whether or not this call succeeds.
        NetworkClient.getInstance().create(MobileTalkApi.class).removeNearbyPoint()
                     .enqueue(new BaseCallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                        }
                    });
        // super is called last, after the cleanup above.
        super.onDestroy();
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_add_radar;
    }

}
