/*
 * A persisted, network-bound job that refreshes the friend list and the group list from the server
 * and saves them through their repositories. It shares the "chat_send" group with the
 * offline-message jobs but has priority 1000, so the queue picks it ahead of them. The two
 * requests are independent and can finish in any order. A null or empty response leaves the stored
 * data as it was.
 */
package com.ixdedex.mobiletalk.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.ixdedex.core.database.dao.ContactRepository;
import com.ixdedex.core.database.dao.GroupRepository;
import com.ixdedex.core.database.model.ContactModel;
import com.ixdedex.core.database.model.GroupModel;
import com.ixdedex.core.utils.PreferenceUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.api.MobileTalkApi;
import com.ixdedex.mobiletalk.base.BaseCallback;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.AppLogger;
import com.ixdedex.mobiletalk.util.NetworkUtils;

import java.util.List;

public class RefreshDataJob extends Job {

    public RefreshDataJob() {
        // Priority 1000 ranks this job above OfflineMsgJob's 500 within the same group.
        super(new Params(1000).requireNetwork().persist().groupBy("chat_send"));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        // When the device is offline, neither request is sent and the job still ends normally.
        if (NetworkUtils.isConnected(IxdedexApp.getContext())) {
            NetworkClient.getInstance().
                    create(MobileTalkApi.class)
                    .getFriendList(null, 0L)
                    .enqueue(new BaseCallback<List<ContactModel>>() {
                        @Override
                        public void onSuccess(List<ContactModel> response) {
                            // The contacts are written once the friend-list response arrives,
                            // after onRun has already returned.
                            saveContacts(response);
                        }
                    });

            NetworkClient.getInstance().create(MobileTalkApi.class)
                    .getFamilyChatList()
                    .enqueue(new BaseCallback<List<GroupModel>>() {
                        @Override
                        public void onSuccess(List<GroupModel> response) {
                            saveGroups(response);
                        }
                    });
        }
    }

    public void saveContacts(List<ContactModel> response) {
        if (response != null && response.size() != 0) {
            ContactRepository repository = new ContactRepository();
            // All contacts are written in one batch, and the repository is closed right after to
            // release its database handle.
            repository.insertOrUpdateAll(response);
            repository.close();
            // The refresh time is saved only after a non-empty list was written, so an empty
            // response keeps the previous time.
            PreferenceUtils.put("key_contact_time", System.currentTimeMillis());
        }
    }

    public void saveGroups(List<GroupModel> response) {
        if (response != null && response.size() != 0) {
            // This loop only logs each group's name and number and changes nothing.
            for (int i = 0; i < response.size(); i++) {
                GroupModel remoteModel = response.get(i);
                AppLogger.debug(remoteModel.getGroupName());
                AppLogger.debug(remoteModel.getGroupNum());
            }
            GroupRepository repository = new GroupRepository();
            repository.insertOrUpdateAll(response);
            repository.close();
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
