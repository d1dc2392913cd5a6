/*
 * Retrofit declaration for fetching an upload token as a string map, and for streaming a download
 * from any absolute URL given through @Url without buffering the whole body.
 */
package com.ixdedex.mobiletalk.api;

import com.ixdedex.mobiletalk.base.BaseModel;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileApi {

    /**
     * 获取七牛上传token
     */
    @GET("/qiNiuController/uploadToken")
    Observable<BaseModel<Map<String, String>>> getUploadToken();

    /**
     * 下载文件
     */
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);
}
