/*
 * Sends room requests through MobileTalkApi and reports results to RequestView. submitRequest
 * builds a room and reports through onComplete. updateStatus sends an invite status and reports
 * through onResult. requestRemove calls exitRoom and reports nothing. The first two run on
 * Schedulers.io(), deliver on the main thread and are bound to the view's lifecycle with
 * RxUtils.bindToView. requestRemove turns any error into an empty BaseModel, so its stream ends
 * without an error.
 */
package com.ixdedex.mobiletalk.ui.presenter;

import android.annotation.SuppressLint;

import com.ixdedex.core.mvp.Presenter;
import com.ixdedex.core.utils.RxUtils;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.base.BaseNetworkSubscriber;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.ui.view.RequestView;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class RequestPresenter extends Presenter<RequestView> {

    /**
     * 信息提交
     *
     * @param roomId    room id
     * @param selectIds selected users
     * @param duration  duration
     */
    @SuppressLint("CheckResult")
    public void submitRequest(String roomId, List<String> selectIds, int duration, int roomType, String roomName) {
        // The request is subscribed on Schedulers.io(), and results are delivered on the main
        // thread. bindToView ties the subscription to the view's lifecycle.
        NetworkClient.getInstance().create(MobileTalkApi.class).buildRoom(roomId, selectIds, duration, roomType, roomName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindToView(getView()))
                .subscribe(new BaseNetworkSubscriber<BaseModel<String>>() {
                    @Override
                    public void onSuccess(BaseModel<String> model) {
                        // A success passes an empty error string.
                        getView().onComplete(true, "");
                    }

                    @Override
                    public void onFail(int code, String error) {
                        // Base failure handling runs before the view is told.
                        super.onFail(code, error);
                        getView().onComplete(false, error);
                    }
                });
    }

    /**
     * Passes the status through unchanged; the view only learns success or failure.
     */
    @SuppressLint("CheckResult")
    public void updateStatus(String taskId, int status) {
        NetworkClient.getInstance().create(MobileTalkApi.class).disposeVideoInvite(taskId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtils.bindToView(getView()))
                .subscribe(new BaseNetworkSubscriber<BaseModel<String>>() {
                    @Override
                    public void onSuccess(BaseModel<String> model) {
                        getView().onResult(true);
                    }

                    @Override
                    public void onFail(int code, String error) {
                        super.onFail(code, error);
                        getView().onResult(false);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void requestRemove(String id) {
        // No bindToView here, so the request is not tied to the view's lifecycle.
        NetworkClient.getInstance().create(MobileTalkApi.class).exitRoom(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseModel<String>>() {
                    @Override
                    public BaseModel<String> apply(Throwable throwable) throws Exception {
                        return emptyResponse(throwable);
                    }

                    public BaseModel<String> emptyResponse(Throwable throwable) {
                        return new BaseModel<>();
                    }
                })
                .subscribe();
    }
}
