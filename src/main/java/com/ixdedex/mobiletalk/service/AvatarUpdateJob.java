/*
 * Replaces an avatar through a persistent job that needs the network. onRun requests an upload
 * token and uploads the file to Qiniu. On a successful upload it passes the returned key to the
 * group-detail update or the user-info update, chosen by mIsGroup. Each server update, once it
 * succeeds, writes the key into the matching Realm row. For the signed-in user's own account it
 * also writes the key into AccountInfo. The steps are chained through asynchronous callbacks
 * rather than run in sequence inside onRun.
 */
package com.ixdedex.mobiletalk.service;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ixdedex.core.database.RealmManager;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.utils.HashUtils;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.api.ApiService;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads an avatar image to Qiniu storage. It then stores the returned key as a group's photo or
 * a contact's portrait, first on the server and then in the local Realm.
 */
public class AvatarUpdateJob extends Job {

  private boolean mIsGroup;
  private String mFilePath;
  /**
   * When mIsGroup is true this holds the group number, matched against groupNum. Otherwise it
   * holds the contact account, matched against account.
   */
  private String mAccount;

  public AvatarUpdateJob(String filePath, String account, boolean isGroup) {
    // Priority 500. groupBy "image_send" makes the queue run jobs of this group one at a time, and
    // persist stores the job so it survives an app restart.
    super(new Params(500).requireNetwork().persist().groupBy("image_send"));
    this.mFilePath = filePath;
    this.mAccount = account;
    this.mIsGroup = isGroup;
  }

  @Override
  public void onAdded() {

  }

  @Override
  public void onRun() {
    NetworkClient.getInstance()
        .create(UserApi.class)
        .getUploadTokenForUser()
        .enqueue(new BaseCallback<Map<String, String>>() {
          @Override
          public void onSuccess(final Map<String, String> data) {
            onUploadTokenReceived(data);
          }

          public void onUploadTokenReceived(Map<String, String> data) {
            AppLogger.debug(mFilePath);
            // The object key is the MD5 of the millisecond clock joined with the path, so
            // uploading the same file twice gives two different keys; no file extension is
            // appended.
            new UploadManager(NetworkClient.getUploadConfiguration()).put(mFilePath, HashUtils.md5(System.currentTimeMillis() + mFilePath), data.get("uptoken"), (key, info, response) -> onUploadFinished(key, info, response), null);
          }

          private void onUploadFinished(String key, ResponseInfo info, JSONObject response) {
            AppLogger.debug(key + ",\r\n " + info + ",\r\n " + response);
            // Only a successful upload continues the chain; any other outcome ends after the log
            // line above.
            if (info.isOK()) {
              try {
                if (mIsGroup) {
                  // The key is read from the response body, not from the callback's key argument;
                  // a body without "key" throws JSONException, which is only printed.
                  updateGroupIntro((String) response.get("key"));
                } else {
                  updateContactPortrait((String) response.get("key"));
                }

              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        });

    // onRun returns after this pause without waiting for the callbacks, so the queue marks the job
    // done while the upload may still be running. Retries cover only exceptions thrown in onRun
    // itself.
    SystemClock.sleep(500);
  }

  private void updateGroupIntro(String imgResult) {
    // An empty key touches neither the server nor Realm.
    if (TextUtils.isEmpty(imgResult)) { return; }

    NetworkClient.getInstance()
        .create(MobileTalkApi.class)
        .updateGroupDetail(mAccount, null, null, imgResult)
        .enqueue(new BaseCallback<Object>() {
          @Override
          public void onSuccess(Object data) {
            // The Realm instance is opened, written in one transaction and closed inside the
            // callback, so it is used only on that callback's thread.
            Realm userRealm = RealmManager.getRealm();
            userRealm.beginTransaction();
            // If no group has this number, the transaction commits with no change.
            GroupModel groupModel = userRealm.where(GroupModel.class).equalTo("groupNum", mAccount).findFirst();
            if (groupModel != null) {
              groupModel.setGroupPhoto(imgResult);
            }
            userRealm.commitTransaction();
            userRealm.close();
          }
        });
  }

  private void updateContactPortrait(String imgResult) {
    if (TextUtils.isEmpty(imgResult)) { return; }

    Map<String, String> header = new HashMap<>();
    // The user-info update sends only the portraitUri field.
    header.put("portraitUri", imgResult);
    NetworkClient.getInstance()
        .create(ApiService.class)
        .updateUserInfo(header)
        .enqueue(new BaseCallback<Map<String, String>>() {
          @Override
          public void onSuccess(final Map<String, String> s) {
            onPortraitUpdated(s);
          }

          public void onPortraitUpdated(final Map<String, String> s) {
            Realm userRealm = RealmManager.getRealm();
            userRealm.beginTransaction();
            ContactModel user = userRealm.where(ContactModel.class).equalTo("account", mAccount).findFirst();
            if (user != null) {
              user.setPortraitUri(imgResult);
            }
            userRealm.commitTransaction();
            userRealm.close();

            // When the edited contact is the signed-in user, the in-memory account is also
            // updated, keeping AccountInfo in step with Realm.
            if (mAccount.equals(AccountInfo.getInstance().getAccount())) {
              AccountInfo.getInstance().setPortraitUri(imgResult);
            }
          }
        });
  }

  @Override
  protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
    // After an exception the job is retried with exponential backoff that starts at 10 ms and
    // grows with runCount.
    return RetryConstraint.createExponentialBackoff(runCount, 10);
  }
}
