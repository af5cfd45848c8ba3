/*
 * Uploads local image files to Alibaba Cloud OSS using temporary credentials fetched over HTTP
 * from a token server. The single instance builds its OSS client in initOssClient, which blocks
 * the calling thread until a worker thread has fetched credentials. The credential provider's
 * token call also fills the companion configuration fields (network, endpoint, bucketName,
 * rootPath, imgType). uploadImage reads those fields to build the object key and request, then
 * putImageAsync starts the upload. Token failures and upload results all go to the one registered
 * UploadListener.
 */
package app.oss

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.obvalin.bidaai.MintsApplication
import com.obvalin.bidaai.utils.DateFormatter
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import app.user.UserManager
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import org.json.JSONObject

/**
 * The private constructor runs init, so creating the instance performs a blocking network fetch;
 * callers get it only through getInstance.
 */
class OssManager private constructor() {
    private var ossUploader: OSS? = null
    private var context: Context? = null
    /**
     * Holds a single listener, and each set replaces the previous one; when it is null, results
     * and failures are dropped silently.
     */
    private var uploadListener: UploadListener? = null
    /**
     * Handle of the latest asyncPutObject call; each upload overwrites it.
     */
    private var pendingTask: OSSAsyncTask<*>? = null

    companion object {
        private val TAG = OssManager::class.java.simpleName
        private var instance: OssManager? = null

        /**
         * Filled from the token response on every successful fetch and left as they were on
         * failure, so they stay empty until one fetch succeeds.
         */
        var network = ""
        var endpoint = ""
        var bucketName = ""
        var rootPath = ""
        var imgType = ""

        /**
         * Synchronized, so concurrent first calls create only one instance, but the first caller
         * holds the lock for the whole credential fetch.
         */
        @Synchronized
        fun getInstance(): OssManager {
            if (instance == null) {
                instance = OssManager()
            }
            return instance!!
        }
    }

    interface UploadListener {
        fun onUploadSuccess(imgPath: String?)
        fun onUploadFailed(errorInfo: String)
    }

    fun setUploadListener(ossUploadImgListener: UploadListener?) {
        uploadListener = ossUploadImgListener
    }

    init {
        initOssClient()
    }

    /**
     * Called from init and again from uploadImage while endpoint is empty, and each call replaces
     * ossUploader with a newly built client.
     */
    private fun initOssClient() {
        context = MintsApplication.getAppContext()
        var stsServer: String?
        //应用程序自己实现的用于获取OSS访问授权的授权服务器。
        stsServer = "https://sts-server.example/api/sts/getCert"
        // The "app.server" setting (a base URL) replaces scheme, host and port.
        System.getProperty("app.server")?.let { stsServer = it.trimEnd('/') + URL(stsServer).path }
        //将获取token放在thread中
        val thread = Thread {
            var stsTokenProvider: OSSCredentialProvider? = null
            // The SDK may call this again to renew credentials, and each successful call rewrites
            // the companion fields.
            stsTokenProvider = object : OSSFederationCredentialProvider() {
                override fun getFederationToken(): OSSFederationToken? {
                    val conn: HttpURLConnection
                    val response: String
                    return try {
                        val ossFederationTokenGetter = URL(stsServer)
                        conn = ossFederationTokenGetter.openConnection() as HttpURLConnection
                        conn.connectTimeout = 15000
                        conn.readTimeout = 15000
                        response = IOUtils.readStreamAsString(conn.getInputStream(), "utf-8")

                        // The response must carry a "data" object with every key read below; a
                        // missing key or bad JSON throws and ends in the catch, which returns
                        // null.
                        val jsonObject = JSONObject(response).getJSONObject("data")
                        val accessKeyId : String = jsonObject.getString("accessKeyId")
                        val accessKeySecret : String = jsonObject.getString("accessKeySecret")
                        val securityToken : String = jsonObject.getString("securityToken")
                        val ossExpiration : String = jsonObject.getString("expiration")
                        network = jsonObject.getString("oss_NETWORK")
                        endpoint = jsonObject.getString("oss_ENDPOINT")
                        bucketName = jsonObject.getString("oss_BUCKET_NAME")
                        rootPath = jsonObject.getString("oss_ROOT_PATH")
                        imgType = jsonObject.getString("oss_IMG_TYPE")

                        Log.i("OSSManager", "OSS_ENDPOINT:" + endpoint)

                        OSSFederationToken(accessKeyId, accessKeySecret, securityToken, ossExpiration)
                    } catch (e: Exception) {
                        Log.e("OSSManager", "failed to get cert", e)
                        e.printStackTrace()
                        // A credential failure is reported as an upload failure, even when no
                        // upload is in progress.
                        if (uploadListener != null) {
                            uploadListener!!.onUploadFailed("服务器开小差了")
                        }
                        null
                    }
                }
            }
            // Called once directly, ignoring the token, so the companion fields, above all
            // endpoint, are set before the client below is built.
            stsTokenProvider.getFederationToken()

            val conf = ClientConfiguration()

            conf .setConnectionTimeout(15000)
            conf .setSocketTimeout(15000)
            // A failed request is retried up to five times, and at most two requests run at once.
            conf .setMaxErrorRetry(5)
            conf .setMaxConcurrentRequest(2)
            // Assigned even when the fetch failed, using the endpoint left from before, which is
            // empty on the first run; uploadImage then fetches and builds again.
            ossUploader  = OSSClient(context, endpoint, stsTokenProvider, conf)
        }
        thread.start()
        //等待获取token的线程结束
        thread.join()
    }

    private fun putImageAsync(putRequest: PutObjectRequest, objectKey: String) {
        Log.i("OSSManager", "asyncPutImage")
        //设置开启CRC校验
        putRequest.setCRC64(OSSRequest.CRC64Config.YES)

        // 添加图片
        pendingTask = ossUploader?.asyncPutObject(putRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            // 异步上传成功处理
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                if (uploadListener != null) {
                    // The reported path is network followed directly by objectKey with no
                    // separator added, so network "N" and key "K" give "NK".
                    uploadListener!!.onUploadSuccess("$network$objectKey")
                }
            }


            // 异步上传失败处理
            // The SDK passes null for one of the two exceptions: a client failure has no service one.
            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?,
                                   serviceException: ServiceException?) {
                val errorInfo = (serviceException ?: clientException).toString()

                if (uploadListener != null) {
                    uploadListener!!.onUploadFailed(errorInfo)
                }
            }
        })
    }

    /**
     * Order matters: the file check comes first, then the client is built again if needed, and
     * only then are rootPath, imgType and bucketName read.
     */
    fun uploadImage(type: String, localFile: String) {
    
        Log.i("OSSManager", "uploadImg")
        val file = File(localFile)
        // A missing file is reported and the method returns before any network work.
        if (!file.exists()) {
            if (uploadListener != null) {
                uploadListener!!.onUploadFailed("路径不存在")
            }
            return
        }
        // An empty endpoint means no credential fetch has succeeded yet, so it is tried again.
        if (endpoint.isEmpty()) initOssClient()
        val objectKey = buildObjectKey(type)
        val putRequest = PutObjectRequest(bucketName, objectKey, localFile)

        putImageAsync(putRequest, objectKey)
    }


    /**
     * Uses type "avatar", user id 42 and a time in millis of 1234 as an example, with D as the
     * compact date: this gives rootPath + "D/42/avatar_1234" + imgType.
     */
    private fun buildObjectKey(type:String): String {
        val currentDate = Date()
        val dateFolder = DateFormatter.formatDate(currentDate, DateFormatter.compactDatePattern)
        val userId = UserManager.instance.userId
        val fileDateMills = System.currentTimeMillis()
        return rootPath + dateFolder + "/" + userId + "/" + type + "_" + fileDateMills + imgType
    }

}
