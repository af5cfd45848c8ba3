/*
 * Compresses outgoing okhttp request bodies with gzip. intercept passes a request through
 * unchanged when it has no body or already carries a Content-Encoding header, which avoids
 * compressing twice; otherwise it sets Content-Encoding to gzip and swaps the body. The body is
 * first wrapped by gzip, whose length is unknown, then fully buffered by forceContentLength, so
 * the request goes out with a known Content-Length of compressed bytes.
 */
package com.obvalin.ttsdk.server.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * 描述：okhttp3 gzip 请求拦截器
 */
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }
        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), forceContentLength(gzip(originalRequest.body())))
                .build();
        return chain.proceed(compressedRequest);
    }

    // 先把请求体写入缓冲区，以便给出确定的长度
    private RequestBody forceContentLength(final RequestBody requestBody) throws IOException {
        // Writing here runs the gzip wrapper once, so the whole compressed body sits in memory
        // before the request is sent.
        final Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot leaves the buffer whole, so a retry writes the same bytes again.
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public long contentLength() {
                // -1 tells okhttp the length is unknown, since the compressed size exists only
                // after writing.
                return -1;
            }

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // close finishes the gzip stream and writes its trailer; without it the receiver
                // would get an incomplete stream.
                gzipSink.close();
            }
        };
    }

}
