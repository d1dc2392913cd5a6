/*
 * Registers a callback on the app's job manager when the service is initialized. For each
 * ChatSendJob that completes, the callback takes the JSON extra from getResult. It passes that
 * extra, with the job's account, file path, chat id and group flag, to the MessageManager send
 * method chosen by the message type. The other callbacks only log or do nothing.
 */
package com.ixdedex.mobiletalk.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.base.BaseService;
import com.ixdedex.mobiletalk.manager.MessageManager;

public class JobService extends BaseService {

  @Override
  public void init() {
    registerJobListener();
  }

  private void registerJobListener() {
    // The callback is an anonymous inner class, so the job manager keeps a reference to this
    // service for as long as the callback stays registered.
    IxdedexApp.getJobManager().addCallback(new com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter() {
      @Override
      public void onJobRun(@NonNull Job job, int resultCode) {
      }

      @Override
      public void onAfterJobRun(@NonNull Job job, int resultCode) {
      }

      @Override
      public void onJobAdded(@NonNull Job job) {
        AppLogger.debug("on job added");
      }

      @Override
      public void onDone(@NonNull Job job) {
        if (job instanceof ChatSendJob) {
          final ChatSendJob sendJob = (ChatSendJob) job;
          String result = sendJob.getResult();
          AppLogger.debug(result);
          if (!TextUtils.isEmpty(result)) {
            // An empty result or a type other than the three listed sends nothing.
            switch (sendJob.getType()) {
              case 1004:
                MessageManager.sendVoice(sendJob.getAccount(), result, sendJob.getImgPath(), sendJob.getChatId(), sendJob.isGroup());
                break;
              case 1002:
                MessageManager.sendImage(sendJob.getAccount(), result, sendJob.getImgPath(), sendJob.getChatId(), sendJob.isGroup());
                break;
              case 1003:
                MessageManager.sendFile(sendJob.getAccount(), result, sendJob.getImgPath(), sendJob.getChatId(), sendJob.isGroup());
                break;
              default:
                break;
            }
          }
        }

      }

      @Override
      public void onJobCancelled(@NonNull Job job, boolean cancelled, @Nullable Throwable
              throwable) {

      }
    });
  }
}
