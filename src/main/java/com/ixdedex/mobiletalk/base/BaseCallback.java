/*
 * Retrofit callback that unwraps the server's BaseModel envelope, and both the response and
 * failure paths close the current activity's loading indicator. A successful envelope hands its
 * data to onSuccess and code 501 logs the session out. Other server errors go to onFail(code,
 * msg), while a missing body or a transport failure goes to onFail(), which shows a network error
 * toast.
 */
package com.ixdedex.mobiletalk.base;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdedex.core.manager.CacheManager;
import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<BaseModel<T>> {

  @Override
  public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
    closeLoading();
    AppLogger.d(response.code() + "=====================");
    if (response.body() != null) {
      BaseModel<T> body = response.body();
      if (body.success) {
        onSuccess(response.body().data);
      } else {
        AppLogger.d("body.code = " + body.code);
        // A 501 ends the session through SessionNavigator and skips onFail, so subclasses never
        // receive this code.
        if (body.code == 501) {
          SessionNavigator.logout();
        } else {
          onFail(body.code, body.msg);
        }

      }
    } else {
      onFail();
    }
  }

  @Override
  public void onFailure(Call<BaseModel<T>> call, Throwable t) {
    t.printStackTrace();
    closeLoading();
    AppLogger.d(t.getMessage());
    onFail();
  }

  public void onFail() {
    ToastUtils.showCustomToast(R.mipmap.icon_tip_net_error, "网络错误");
  }

  public void onFail(int code, String msg) {
    if (!TextUtils.isEmpty(msg)) {
      ToastUtils.showWarning(msg);
    }
  }

  public abstract void onSuccess(T data);

  public void closeLoading() {
    Activity activity = CacheManager.getInstance().getCurrentActivity();
    // Only a BaseActivity that is neither finishing nor destroyed is asked to close its loading
    // view.
    if (activity instanceof BaseActivity) {
      if (!activity.isFinishing()) {
        if (!activity.isDestroyed()) {
          ((BaseActivity) activity).closeLoading();
        }
      }
    }
  }
}
