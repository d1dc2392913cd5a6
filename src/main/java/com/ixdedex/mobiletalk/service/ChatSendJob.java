package com.ixdedex.mobiletalk.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ixdedex.core.utils.HashUtils;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.util.FileUtils;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.MessageManager;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a chat media file to Qiniu and keeps the returned key. JobService reads getResult from
 * the finished job to send the chat message.
 */
public class ChatSendJob extends Job {

  /**
   * Set by the upload callback whatever the outcome, or when the upload cannot start. It is volatile because onRun polls it from
   * another thread.
   */
  private volatile boolean mFillFlag = false;
  private String mImgResult;

  private String mFilePath;
  private String mToAccount;
  private String mChatId;
  private int mType;
  private double mDuration;
  private boolean mIsGroup;

  public ChatSendJob(String filePath, String account, String chatId, int msgType, double duration, boolean isGroup) {
    super(new Params(500).requireNetwork().persist().groupBy("chat_send"));
    this.mFilePath = filePath;
    this.mToAccount = account;
    this.mChatId = chatId;
    this.mType = msgType;
    this.mDuration = duration;
    this.mIsGroup = isGroup;
  }

  public ChatSendJob(String filePath, String account, String chatId, int msgType, boolean isGroup) {
   this(filePath, account, chatId, msgType, 0, isGroup);
  }

  @Override
  public void onAdded() {

  }

  public String getImgPath() {
    return mFilePath;
  }

  /**
   * Builds the message extra by type: 1002 image, 1004 video, 1003 voice. A job without an uploaded
   * key, or any other type, gives "", which JobService skips. Height is written as a string and width as a number, e.g.
   * {"width":640,"height":"480","url":"k.jpg"}.
   */
  public String getResult() {
    String extra = "";
    if (TextUtils.isEmpty(mImgResult)) {
      return extra;
    }
    switch (mType) {
      case 1002:
        int[] picSize = FileUtils.getImageSize(mFilePath);
        extra = "{\"width\":" + picSize[0] + ",\"height\":\"" + picSize[1] + "\",\"url\":\"" + mImgResult + "\"}";
        break;
      case 1004:
        int[] size = FileUtils.getVideoSizeByFrame(mFilePath);
        extra = "{\"width\":" + size[0] + ",\"height\":\"" + size[1] + "\",\"url\":\"" + mImgResult + "\"}";
        break;
      case 1003:
        extra = "{\"duration\":" + mDuration + ",\"url\":\"" + mImgResult + "\"}";
        break;
    }

    return extra;
  }

  public int getType() {
    return mType;
  }

  public String getAccount() {
    return mToAccount;
  }

  public String getChatId() {
    return mChatId;
  }

  public boolean isGroup() {
    return mIsGroup;
  }

  @Override
  public void onRun() throws InterruptedException {
    NetworkClient.getInstance()
        .create(UserApi.class)
        .getUploadTokenForUser()
        .enqueue(new BaseCallback<Map<String, String>>() {
          @Override
          public void onSuccess(final Map<String, String> data) {
            onUploadTokenReceived(data);
          }

          @Override
          public void onFail() {
            super.onFail();
            mFillFlag = true;
          }

          @Override
          public void onFail(int code, String msg) {
            super.onFail(code, msg);
            mFillFlag = true;
          }

          public void onUploadTokenReceived(Map<String, String> data) {
            AppLogger.debug(mFilePath);
            if (mFilePath == null) { mFillFlag = true; return; }
            // Keeps the file extension on the key, e.g. md5(time + path) + ".jpg".
            int dot = mFilePath.lastIndexOf(".");
            String suffix = dot <= mFilePath.lastIndexOf("/") ? "" : mFilePath.substring(dot);
            new UploadManager(NetworkClient.getUploadConfiguration()).put(mFilePath, HashUtils.md5(System.currentTimeMillis() + mFilePath) + suffix, data.get("uptoken"), (key, info, response) -> onUploadFinished(key, info, response), null);
          }

          private void onUploadFinished(String key, ResponseInfo info, JSONObject response) {
            AppLogger.debug(key + ",\r\n " + info + ",\r\n " + response);
            // The flag is set on success, on a parse error and on failure alike, so the wait below
            // ends whatever the upload outcome; so do a failed token request and a missing file.
            if (info.isOK()) {
              try {
                mImgResult = (String) response.get("key");
              } catch (JSONException e) {
                e.printStackTrace();
              } finally {
                mFillFlag = true;
              }
            } else {
              mFillFlag = true;
            }
          }
        });

    // wait until the upload callback has finished, or the session has ended (a 501 answer to the
    // token request logs out without onFail)
    while (!mFillFlag && !TextUtils.isEmpty(AccountInfo.getInstance().getAuthorization())) {
      // Polls every 500 ms. An interrupt throws InterruptedException out of onRun into the retry
      // policy.
      Thread.sleep(500);
    }
    // no key: the message stays unsent and is shown as failed, to be resent
    if (TextUtils.isEmpty(mImgResult)) {
      MessageManager.updateMsgState(mChatId, 2);
    }
  }

  @Override
  protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
    // Exponential backoff starting at 10 ms and growing with runCount.
    return RetryConstraint.createExponentialBackoff(runCount, 10);
  }
}
