/*
 * Caches background-music files downloaded from URLs in a fixed music/bgm folder under app
 * storage, naming each file by the last path segment of its URL. download fetches the file on the
 * io scheduler and creates a temp marker named after it. It then streams the body to disk through
 * writeToFile and removes the marker only after a write that succeeds. getCachedPath returns a
 * path only when the file exists and no marker is left, so an unfinished or failed download counts
 * as not cached. Callers share one lazily created instance, which holds no state.
 */
package com.ixdedex.mobiletalk.ui.cache;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdedex.core.utils.StorageUtils;
import com.ixdedex.mobiletalk.IxdedexApp;
import com.ixdedex.mobiletalk.api.FileApi;
import com.ixdedex.mobiletalk.manager.NetworkClient;
import com.ixdedex.mobiletalk.util.AppLogger;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class BgmCacheManager {
    /**
     * volatile makes the instance written inside the lock visible to threads reading it in the
     * first, unlocked null check.
     */
    private static volatile BgmCacheManager instance;

    private BgmCacheManager() {
    }

    public static BgmCacheManager getInstance() {
        if (instance == null) {
            synchronized (BgmCacheManager.class) {
                if (instance == null) {
                    instance = new BgmCacheManager();
                }
            }
        }
        return instance;
    }

    public String getCachedPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        File cacheDir = getCacheDir();
        File rawFile = new File(getLocalFilePath(url));
        if (!rawFile.exists()) {
            return "";
        }
        // A remaining temp marker means the download did not finish
        File tempFile = new File(cacheDir, getTempFileName(url));
        if (tempFile.exists()) {
            return "";
        }
        return rawFile.getAbsolutePath();
    }

    public Observable<String> download(final String fileUrl) {
        // Wrapping in just(...).flatMap defers the URL check and the request until subscription,
        // so an empty URL reaches the subscriber as an error instead of being thrown here.
        return Observable.just(fileUrl).flatMap(new Function<String, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(@NonNull String s) throws Exception {
                if (TextUtils.isEmpty(fileUrl)) {
                    return Observable.error(new Throwable("下载路径错误"));
                }
                return NetworkClient.getInstance().create(FileApi.class)
                        .downloadFile(fileUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<ResponseBody, ObservableSource<String>>() {

                            @Override
                            public ObservableSource<String> apply(@NonNull ResponseBody responseBody) throws Exception {
                                // Marker that stays until the file is fully written
                                File tempFile = new File(getCacheDir(), getTempFileName(fileUrl));
                                // mkdir creates the marker as an empty directory; getCachedPath
                                // only checks that something exists at that name.
                                if (!tempFile.exists()) {
                                    tempFile.mkdir();
                                }
                                String filePath = getLocalFilePath(fileUrl);
                                int writeState = writeToFile(responseBody, filePath);
                                // After a failed write the marker stays, so getCachedPath keeps
                                // reporting the partly written file as not cached.
                                if (writeState == -1) {
                                    return Observable.error(new Throwable("下载失败"));
                                }
                                tempFile.delete();
                                return Observable.just(filePath);
                            }
                        })
                        ;
            }
        });
    }


    /**
     * Returns 0 after copying the whole body, or -1 when external storage is not mounted or
     * opening or writing the file throws; download turns -1 into an error.
     */
    private int writeToFile(@NonNull ResponseBody responseBody, String filePath) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            AppLogger.error("sdcard not mounted");
            return -1;
        }
        File file = new File(filePath);
        // Parent folders are made only when the file itself is missing; an existing file is
        // overwritten by the FileOutputStream.
        if (!file.exists()
                && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        AppLogger.info("开始写文件");
        InputStream is = null;
        OutputStream out = null;
        try {
            is = responseBody.byteStream();
            out = new FileOutputStream(file);
            byte[] data = new byte[1024];

            // Copies at most 1024 bytes per write until read returns -1 at end of stream; a
            // 2500-byte body read in full chunks takes writes of 1024, 1024 and 452 bytes.
            for (int len = 0; (len = is.read(data)) != -1; ) {
                out.write(data, 0, len);
            }
            AppLogger.info("下载完成");
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            AppLogger.error(e.getMessage());
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.error(e.getMessage());
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Built from the URL's file name: everything before its last "." plus ".temp". For example,
     * "http://h/a/song.mp3" gives "song.temp". A name with no "." keeps its whole text before
     * ".temp" is added.
     */
    private String getTempFileName(String fileUrl) {
        String fileName = new File(getLocalFilePath(fileUrl)).getName();
        String fileNameWithoutExtension = getFileNameWithoutExtension(fileName);
        if (TextUtils.isEmpty(fileNameWithoutExtension)) {
            fileNameWithoutExtension = fileName;
        }
        return fileNameWithoutExtension + ".temp";
    }

    private String getLocalFilePath(String fileUrl) {
        String fileName = fileUrl;
        if (fileUrl.contains("/") && fileUrl.length() > 1) {
            fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        }

        return getCacheDir().getAbsolutePath() + "/" + fileName;
    }

    /**
     * Returns "" for empty input or input without a ".", and getTempFileName then falls back to
     * the whole file name.
     */
    private String getFileNameWithoutExtension(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return "";
        }
        if (!fileUrl.contains(".")) {
            return "";
        }
        return fileUrl.substring(0, fileUrl.lastIndexOf("."));
    }


    public File getCacheDir() {
        // Creates the folder whenever it is missing, on every call, so callers can write to paths
        // under it straight away.
        File file = new File(StorageUtils.getDirectory(IxdedexApp.getContext(), 3) + "music/bgm");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
