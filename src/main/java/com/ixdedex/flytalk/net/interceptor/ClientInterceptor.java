package com.ixdedex.flytalk.net.interceptor;

import com.ixdedex.core.base.AutoLayoutConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the server which kind of client sends the request: the "deviceType" header carries the
 * same device type as the chat socket's frames.
 */
public class ClientInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("deviceType", String.valueOf(AutoLayoutConfig.getInstance().getConfig().getDeviceType()))
                .build());
    }
}
