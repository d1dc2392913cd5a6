/*
 * Logs around the network call. The request line and any text body are printed before proceeding;
 * the status, url, elapsed time and a peeked text body are printed after. The level picks which
 * halves print, and NONE prints nothing while still passing the response through.
 */
package com.ixdedex.core.http.log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and its response through the printer, as far as the level asks. Bodies are
 * printed only when they are text, and a response body is peeked, never consumed.
 */
public class RequestInterceptor implements Interceptor {

    public enum Level {
        NONE, REQUEST, RESPONSE, ALL
    }

    private LogPrinter printer = new LogPrinter();
    private Level level = Level.ALL;

    public void setPrinter(LogPrinter printer) {
        this.printer = printer;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.REQUEST || level == Level.ALL) {
            String body = "";
            if (request.body() != null && isText(request.body().contentType())) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                body = buffer.readUtf8();
            }
            printer.print("--> " + request.method() + " " + request.url() + " " + body);
        }
        // Timing starts after the request is logged, so it measures only the rest of the chain;
        // 250,000,000 ns prints as 250ms.
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        if (level == Level.RESPONSE || level == Level.ALL) {
            // peekBody copies at most 64 KiB without consuming the body, so the caller still reads
            // all of it; longer bodies are cut short in the log.
            String body = response.body() != null && isText(response.body().contentType())
                    ? response.peekBody(64 * 1024).string() : "";
            printer.print("<-- " + response.code() + " " + request.url() + " ("
                    + (System.nanoTime() - start) / 1000000 + "ms) " + body);
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        // A null type counts as non-text; application/json passes through the subtype check.
        return type != null && ("text".equals(type.type()) || type.subtype().contains("json")
                || type.subtype().contains("x-www-form-urlencoded"));
    }
}
