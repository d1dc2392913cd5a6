/*
 * RxJava observer that sorts BaseModel results: success goes to onSuccess and code 501 logs out.
 * Every other outcome becomes an error code and message, which pass through ErrorCode before they
 * reach onFail.
 */
package com.ixdedex.mobiletalk.base;

import android.text.TextUtils;

import com.ixdedex.mobiletalk.R;
import com.ixdedex.mobiletalk.constants.ErrorCode;
import com.ixdedex.mobiletalk.manager.SessionNavigator;
import com.ixdedex.mobiletalk.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 数据返回、统一预处理
 */
public abstract class BaseNetworkSubscriber<T extends BaseModel> implements Observer<T> {
  @Override
  public void onSubscribe(Disposable d) {
  }

  @Override
  public void onNext(T body) {
    if (body == null) {
      // A null body uses code -1 and a thrown error uses -2 with the exception text, so onFail can
      // tell these two local cases apart.
      onError(-1, "数据解析错误");
    } else if (body.success) {
      onSuccess(body);
    } else {
      // 全局拦截
      if (body.code == 501) {
        SessionNavigator.logout();
      } else {
        onError(body.code, body.msg);
      }
    }
  }

  @Override
  public void onError(Throwable e) {
    e.printStackTrace();
    onError(-2, e.toString());
  }

  @Override
  public void onComplete() {
  }

  protected void onError(int errorCode, String msg) {
    // When ErrorCode has non-empty text for the code, that text replaces the server or exception
    // message.
    String info = ErrorCode.get().extractInfo(errorCode);
    if (TextUtils.isEmpty(info)) {
      onFail(errorCode, msg);
    } else {
      onFail(errorCode, info);
    }
  }

  public abstract void onSuccess(T body);

  public void onFail(int code, String msg) {
    if (code == -2) {
      // 网络错误
      ToastUtils.showCustomToast(R.mipmap.icon_tip_net_error, msg);
    }
  }
}
