package com.ixdedex.mobiletalk.service;

import com.ixdedex.core.utils.HashUtils;
import com.ixdedex.mobiletalk.api.UserApi;
import com.ixdedex.mobiletalk.base.BaseModel;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 七牛上传
 * <p>
 * Uploads a local file with a token from /qiNiuController/uploadToken and emits the stored key
 * (md5(time + path) plus the file's extension, as ChatSendJob names it). Both requests run on the
 * subscribing thread; a failure ends the stream with an error.
 */
public class QiniuUploader {
    private static QiniuUploader instance = new QiniuUploader();

    public static QiniuUploader getInstance() {
        return instance;
    }

    public Observable<String> upload(final String path) {
        return Observable.fromCallable(() -> {
            BaseModel<Map<String, String>> token = NetworkClient.getInstance()
                    .create(UserApi.class)
                    .getUploadTokenForUser()
                    .execute()
                    .body();
            if (token == null || !token.success) {
                throw new IOException("上传失败");
            }
            int dot = path.lastIndexOf(".");
            String key = HashUtils.md5(System.currentTimeMillis() + path) + (dot <= path.lastIndexOf("/") ? "" : path.substring(dot));
            ResponseInfo info = new UploadManager(NetworkClient.getUploadConfiguration()).syncPut(path, key, token.data.get("uptoken"), null);
            if (!info.isOK()) {
                throw new IOException("上传失败");
            }
            return info.response.getString("key");
        });
    }
}
