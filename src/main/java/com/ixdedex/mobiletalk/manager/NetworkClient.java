/*
 * Holds one Retrofit instance, built on the first getInstance call, and hands out cached API
 * proxies made from it. The OkHttp client has a 5 s connect timeout and 10 s read and write
 * timeouts, and runs three interceptors. Bodies go through Gson and calls through RxJava2
 * adapters. The base url and the upload zone both come from the same system property when it is
 * set, and fall back to defaults otherwise.
 */
package com.ixdedex.mobiletalk.manager;

import android.text.TextUtils;

import com.ixdedex.core.http.log.RequestInterceptor;
import com.ixdedex.mobiletalk.constants.AccountInfo;
import com.ixdedex.mobiletalk.constants.Constant;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络框架入口
 */
public class NetworkClient {

	private static volatile NetworkClient instance;
	private Retrofit retrofit;
	RequestInterceptor requestInterceptor = new RequestInterceptor();
	private ConcurrentHashMap<Class, Object> serviceCache = new ConcurrentHashMap<>();

	private NetworkClient() {
		// Retrofit中通过拦截器打印日志
		requestInterceptor.setPrinter(new com.ixdedex.core.http.log.LogPrinter());
		requestInterceptor.setLevel(RequestInterceptor.Level.ALL);
		// okHttpClient 配置
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(5, TimeUnit.SECONDS);
		builder.writeTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(10, TimeUnit.SECONDS);
		builder.addInterceptor(new com.ixdedex.flytalk.net.interceptor.ClientInterceptor());
		builder.addInterceptor(requestInterceptor);
		// Application interceptors run in the order added, so the two earlier ones see the request
		// before this header is added. The token is read on each request, so a new value applies
		// without rebuilding the client.
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();

				Request newRequest = request.newBuilder().addHeader("authorization", AccountInfo.getInstance().getAuthorization()).build();

				return chain.proceed(newRequest);
			}
		});
		// retrofit 配置
		retrofit = new Retrofit.Builder()
				.client(builder.build())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.baseUrl(getServerUrl("https://api.example"))
				.build();
	}

	private static String getServerUrl(String fixedHost) {
		String server = System.getProperty(Constant.SERVER_PROPERTY);
		// An unset or empty property selects the fixed default host.
		return TextUtils.isEmpty(server) ? fixedHost : server;
	}

	/**
	 * 七牛上传配置: the upload host follows the server setting
	 */
	public static Configuration getUploadConfiguration() {
		String server = System.getProperty(Constant.SERVER_PROPERTY);
		if (TextUtils.isEmpty(server)) {
			return new Configuration.Builder().build();
		}
		return new Configuration.Builder().useHttps(false)
				.zone(new FixedZone(new String[]{server.replaceFirst("^https?://", "")})).build();
	}

	/**
	 * 单例
	 */
	public static NetworkClient getInstance() {
		if (instance == null) {
			synchronized (NetworkClient.class) {
				if (instance == null) {
					instance = new NetworkClient();
					return instance;
				}
			}
		}
		return instance;
	}

	/**
	 * Provide serviceClient
	 *
	 * @param service service class
	 * @return service instance
	 */
	public <T> T create(Class<T> service) {
		Object object = serviceCache.get(service);
		if (object != null) {
			return (T) object;
		}
		// The lock makes sure only one proxy is created and cached per interface class, even when
		// threads race past the first lookup.
		synchronized (serviceCache) {
			object = serviceCache.get(service);
			if (object == null) {
				object = retrofit.create(service);
				serviceCache.put(service, object);
			}
			return (T) object;
		}
	}
}
