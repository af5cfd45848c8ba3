/*
 * Sends HTTP requests through lazily built, shared OkHttp clients and turns the replies into
 * NetCallBack or OnDownloadListener calls. GET, form POST and JSON POST all go through
 * OkHttpClientHelper.getOkHttp() and MyCallBack, which reads the body on OkHttp's thread and then
 * hands the JSON parsing to ThreadPool.executeRunnable. File uploads use a second client and skip
 * MyCallBack. Downloads use a third client from getLoadFileOkHttp and stream the body to disk,
 * either queued with loadFile or blocking with loadFileSync. Each request method calls onStart
 * with the tag, or the request URL when the tag is empty, before the call goes out, and later
 * callbacks carry that same id.
 */
package com.obvalin.ttsdk.server.net;

import android.text.TextUtils;
import android.util.Log;

import com.obvalin.ttsdk.server.report.ReportAction;
import com.obvalin.ttsdk.server.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class HttpUtils extends BaseHttpUtils {
    /**
     * The download client. It is separate from OkHttpClientHelper's field of the same name and is
     * only set inside the synchronized getLoadFileOkHttp.
     */
    private static OkHttpClient mOkHttpClient;

    /**
     * Status strings MyCallBack hands to NetCallBack.onFailed: -101 when the body does not parse
     * as JSON, -102 when there is no body, and -103 on a transport failure.
     */
    private static final String CODE_JSON_EX = "-101";
    private static final String CODE_NULL_EX = "-102";
    public static final String CODE_NET_EX = "-103";
    public static final String LOAD_STRATEGY = "strategy";
    private static final String TAG = "HttpUtils";

    /**
     * Same as the four-argument GET with no extra params, so the URL is sent unchanged.
     */
    public static void getHttp(final String url, final String tag, final NetCallBack netCallBack) {
        getHttp(url, null, tag, netCallBack);
    }

    public static void getHttp(final String url, final Map<String, String> params, final String tag, final NetCallBack netCallBack) {
        String newUrl = url;
        try {
            if (params != null && params.size() > 0) {
                newUrl = new StringBuffer(url).append("&").append(RequestParamsHelper.formatParams(params)).toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request.Builder builder = new Request.Builder()
                .url(newUrl)
                .get();
        // With no tag, the id is the full URL including the appended params, so a caller matching
        // callbacks by id must use that string.
        final String finalID = TextUtils.isEmpty(tag) ? newUrl : tag;
        if (netCallBack != null) {
            netCallBack.onStart(finalID);
        }
        OkHttpClientHelper.getOkHttp().newCall(builder.build()).enqueue(new MyCallBack(netCallBack, finalID));
    }

    /**
     * Built once, on the first call. It needs ReportAction.getContext() to return a context
     * because the HTTP cache lives in a folder of its own in the app cache dir. That cache is
     * capped at 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static synchronized OkHttpClient getLoadFileOkHttp() {
        if (mOkHttpClient == null) {
            File cacheDir = ReportAction.getContext().getCacheDir();
            // Only this client has GzipRequestInterceptor. The other two use a logging interceptor
            // set to NONE, and each of the three keeps its own cache folder.
            mOkHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new GzipRequestInterceptor())
                    .retryOnConnectionFailure(true)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                    .cache(new Cache(new File(cacheDir, "http_download"), 10 * 1024 * 1024))//设置缓存，每个客户端一个目录
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * 文件下载
     */
    public static void loadFile(String fileUrl, final File destFile, final OnDownloadListener listener) {
        // Missing parent folders are created first. The mkdirs result is not checked, so if it
        // fails, FileOutputStream throws later and onDownloadFailed(11, ...) runs.
        final File parent = destFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        Request request = new Request.Builder()
                .url(fileUrl).build();
        if (listener != null) {
            listener.onDownloadStart();
        }
        // The listener is called on OkHttp's callback thread, not on the thread that called
        // loadFile.
        getLoadFileOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as a timeout or no connection reports code 10, apart
                // from any HTTP status.
                if (listener != null) listener.onDownloadFailed(10, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status of exactly 200 is streamed. Any other status, including another
                // 2xx such as 206, goes to onDownloadFailed with the HTTP code and message.
                if (200 == response.code()) {
                    long contentLength = response.body().contentLength();
                    InputStream is = null;
                    byte[] buf = new byte[8192];
                    int len;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(destFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            if (listener != null && contentLength > 0) {
                                // This is the percent of the reported length, sent only when the
                                // length is known. For example, 4,194,304 of 8,388,608 bytes gives
                                // 50. It is sent after every chunk of up to 8192 bytes, so the same
                                // value can repeat.
                                int progress = (int) (sum * 1.0f / contentLength * 100);
                                listener.onDownloading(progress);
                            }
                        }
                        fos.flush();
                        if (listener != null) listener.onDownloadSuccess(destFile.getAbsolutePath());
                    } catch (IOException e) {
                        // A read or write error midway reports code 11. Nothing deletes destFile,
                        // so it can be left partly written.
                        if (listener != null) listener.onDownloadFailed(11, e.getMessage());
                    } finally {
                        // A close error here propagates out of onResponse, whereas loadFileSync
                        // catches and prints it.
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    }
                } else {
                    response.close();
                    if (listener != null) listener.onDownloadFailed(response.code(), response.message());
                }
            }
        });
    }

    /**
     * Progress sink for both download methods. In loadFile, a transport failure gives code 10 and
     * a save error gives 11. In loadFileSync, a missing body gives 10 and every IOException,
     * transport failures included, gives 11. A non-200 reply gives its HTTP status in both.
     */
    public interface OnDownloadListener {
        void onDownloadStart();

        void onDownloading(int progress);

        /**
         * @param file absolute path of the downloaded file
         */
        void onDownloadSuccess(String file);

        void onDownloadFailed(int statusCode, String reason);
    }

    /**
     * 同步下载文件 需要运行在子线程
     */
    public static void loadFileSync(String fileUrl, final File destFile, final OnDownloadListener listener) {
        final File parent = destFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        Request request = new Request.Builder()
                .url(fileUrl).build();
        if (listener != null) listener.onDownloadStart();
        InputStream is = null;
        byte[] buf = new byte[8192];
        int len;
        FileOutputStream fos = null;
        try {
            // execute blocks the calling thread until the headers arrive, and the body is then
            // read on that same thread.
            Response response = getLoadFileOkHttp().newCall(request).execute();
            if (200 == response.code()) {
                ResponseBody body = response.body();
                if(body == null){
                    if (listener != null) listener.onDownloadFailed(10, "body == null");
                    return;
                }
                long contentLength = body.contentLength();
                int lastProgress = 0;
                is = response.body().byteStream();
                fos = new FileOutputStream(destFile);
                long sum = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    if (listener != null) {
                        // A percent is sent only when it rises past the last one sent, so there
                        // are at most 100 calls. An 8,388,608-byte file takes at least 1024 reads
                        // of up to 8192 bytes, but each percent is sent once. When the length is
                        // unknown (-1), progress comes out negative and is never sent.
                        int progress = (int) (sum * 1.0f / contentLength * 100);
                        if(progress > lastProgress) {
                            lastProgress = progress;
                            listener.onDownloading(progress);
                        }
                    }
                }
                fos.flush();
                if (listener != null) listener.onDownloadSuccess(destFile.getAbsolutePath());
            } else {
                response.close();
                if (listener != null) listener.onDownloadFailed(response.code(), response.message());
            }
        } catch (IOException e) {
            // Catches both a failed execute and a stream error during the copy, and reports either
            // as 11.
            if (listener != null) listener.onDownloadFailed(11, e.getMessage());
        } finally {
            // Close errors are only printed; by this point the listener has already been told of
            // success or failure.
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each non-null map entry into the builder as a request header, not as query or form
     * data. A null map leaves the builder untouched.
     */
    private static Request.Builder paramsTransform(Map<String, String> paramsMaps, Request.Builder builder){
        if(paramsMaps != null) {
            Iterator<String> iterator = paramsMaps.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = paramsMaps.get(key);
                if (value != null)
                    builder.addHeader(key, value);
            }
        }
        return builder;
    }

    /**
     * Builds a form body from two maps. OkHttp form-encodes the paramsMaps values, while
     * paramsEncodeMaps values count as already encoded and are sent as given. Null values are
     * skipped in both, and a key found in both maps is sent twice.
     */
    public static void postHttp(String url, Map<String, String> paramsMaps, Map<String, String> paramsEncodeMaps, String tag, final NetCallBack netCallBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (paramsMaps != null) {
            Iterator<String> iterator = paramsMaps.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = paramsMaps.get(key);
                if (value != null)
                    builder.add(key, value);
            }
        }
        if (paramsEncodeMaps != null) {
            Iterator<String> iterator = paramsEncodeMaps.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = paramsEncodeMaps.get(key);
                if (value != null)
                    builder.addEncoded(key, value);
            }
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        final String finalID = TextUtils.isEmpty(tag) ? url : tag;
        if (netCallBack != null) {
            netCallBack.onStart(finalID);
        }
        OkHttpClientHelper.getOkHttp().newCall(request).enqueue(new MyCallBack(netCallBack, finalID));
    }

    /**
     * 只post json参数
     */
    public static void postJson(String url, String jsonParams, String tag, NetCallBack netCallBack) {
        // jsonParams is sent verbatim as the body with a UTF-8 JSON content type and is not
        // checked for valid JSON.
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(jsonParams, JSON);
        Request request = new Request.Builder().url(url).post(body).build();
        final String finalID = TextUtils.isEmpty(tag) ? url : tag;
        if (netCallBack != null) {
            netCallBack.onStart(finalID);
        }
        OkHttpClientHelper.getOkHttp().newCall(request).enqueue(new MyCallBack(netCallBack, finalID));
    }

    /**
     * 上传文件
     */
    public static void postUpFile(final String url, String fileType, File file, final Map<String, String> params, String name, String fileName, String tag, final NetCallBack callBack) {
        // The file goes in as one form part named name, with filename fileName and type fileType.
        // Each non-null params entry follows as a plain text part.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, RequestBody.create(MediaType.parse(fileType), file));
        if (params != null) {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                if (value != null)
                    builder.addFormDataPart(key, value);
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        final String finalID = TextUtils.isEmpty(tag) ? url : tag;
        if (callBack != null) {
            callBack.onStart(finalID);
        }
        // This uses the upload client. Any HTTP reply, even an error status, calls onSuccess with
        // a null response, and the body is closed unread. A transport failure reports "0" rather than
        // CODE_NET_EX. Both callbacks run on OkHttp's thread.
        OkHttpClientHelper.getOkHttpUpLoad().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.onFailed(finalID, "0");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (callBack != null) {
                    try {
                        callBack.onSuccess(null, finalID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adapts OkHttp's callback to NetCallBack for GET and POST requests. The body is read on
     * OkHttp's thread, then parsing and every NetCallBack call run in a task given to
     * ThreadPool.executeRunnable.
     */
    private static class MyCallBack implements Callback {
        private NetCallBack mNetCallBack;
        public String id;

        public MyCallBack(NetCallBack netCallBack, String id) {
            mNetCallBack = netCallBack;
            this.id = id;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            ThreadPool.executeRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mNetCallBack != null) {
                        mNetCallBack.onFailed(id, CODE_NET_EX);
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody body = response.body();
            //判空操作
            if (body == null) {
                ThreadPool.executeRunnable(() -> {
                    if (mNetCallBack != null) {
                        mNetCallBack.onFailed(id, CODE_NULL_EX);
                    }
                });
                return;
            }
            //获取响应字符串
            final String retStr = body.string();
            ThreadPool.executeRunnable(() -> {
                try {
                    JSONObject json = new JSONObject(retStr);
                    // Two reply shapes are accepted. With a responseHeader object, the status
                    // comes from responseHeader.status and the data from response; otherwise the
                    // status is ret and the data is data. In both shapes, '200' means success.
                    JSONObject responseHeader = json.optJSONObject("responseHeader");
                    String status;
                    JSONObject data;
                    if (responseHeader != null) {
                        status = responseHeader.optString("status", "-1");
                        data = json.optJSONObject("response");
                        if (TextUtils.equals("200", status)) {
                            if (mNetCallBack == null) return;
                            // onSuccess may throw. Anything it throws falls into the catch below
                            // and triggers onFailed with -101, so one request can get both
                            // callbacks.
                            mNetCallBack.onSuccess(data, id);
                        } else {
                            if (mNetCallBack == null) return;
                            mNetCallBack.onFailed(id, status);
                        }
                    } else {
                        status = json.optString("ret", "-1");
                        // A reply without ret, or with ret '-1', produces no callback at all,
                        // leaving the caller with only onStart.
                        if (TextUtils.equals(status, "-1")) return;
                        String msg = json.optString("msg");
                        data = json.optJSONObject("data");
                        if (TextUtils.equals("200", status)) {
                            if (mNetCallBack == null) return;
                            mNetCallBack.onSuccess(data, id);
                        } else {
                            if (mNetCallBack == null) return;
                            // The failure status carries the message: ret 403 with msg 'denied'
                            // gives '403,msg:denied'.
                            mNetCallBack.onFailed(id, status + ",msg:" + msg);
                        }
                    }
                } catch (Exception e) {//若json解析有异常，说明返回的不是json数据(可能为一个错误页面，依据实际情况判断)
                    Log.e(TAG, "parse error"+retStr,e);
                    if (mNetCallBack != null) {
                        mNetCallBack.onFailed(id, CODE_JSON_EX);
                    }
                }
            });
        }
    }

    /**
     * OkHttpClient 单例
     */
    public static class OkHttpClientHelper {
        /**
         * Each client is built once under the class lock and then reused. Both read
         * ReportAction.getContext() on first use, so it must return a context before the first
         * request.
         */
        private static OkHttpClient mOkHttpClient;
        private static OkHttpClient mOkHttpClientUpLoad;

        public static synchronized OkHttpClient getOkHttp() {
            if (mOkHttpClient == null) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // At level NONE the logging interceptor passes requests through without logging
                // them.
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                File cacheDir = ReportAction.getContext().getCacheDir();
                mOkHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .retryOnConnectionFailure(true)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                        .cache(new Cache(new File(cacheDir, "http_request"), 10 * 1024 * 1024))//设置缓存，每个客户端一个目录
                        .build();
            }
            return mOkHttpClient;
        }

        public static synchronized OkHttpClient getOkHttpUpLoad() {
            if (mOkHttpClientUpLoad == null) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                File cacheDir = ReportAction.getContext().getCacheDir();
                mOkHttpClientUpLoad = new OkHttpClient.Builder()
                        .addInterceptor(interceptor)
                        .retryOnConnectionFailure(true)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)//设置写的超时时间
                        .cache(new Cache(new File(cacheDir, "http_upload"), 10 * 1024 * 1024))//设置缓存，每个客户端一个目录
                        .build();
            }
            return mOkHttpClientUpLoad;
        }
    }
}
