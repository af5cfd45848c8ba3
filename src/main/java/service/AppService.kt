/*
 * Declares the Retrofit endpoints of the app server, each returning an RxJava Observable of a
 * BaseResponse envelope that Gson fills from the JSON reply; Factory.create builds the
 * implementation. Form-encoded POSTs send their fields as a form body, and GETs put query
 * parameters in the URL. BasePresenter and OrderApi subscribe to these observables and observe
 * them on mainThread.
 */
package service

import app.user.UserManager
import com.obvalin.bidaai.MintsApplication
import com.obvalin.bidaai.mvp.model.BaseResponse
import com.obvalin.bidaai.mvp.model.OrderRecordBean
import com.obvalin.bidaai.mvp.model.UserBean
import com.obvalin.bidaai.mvp.model.VipBean
import com.obvalin.bidaai.mvp.model.WxPayParamBean
import com.obvalin.scanner.mvp.model.ResultCardBean
import com.orhanobut.logger.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The app's API. Calls run on the io scheduler; every request carries the saved token in the "token" header.
 */
interface AppService {
    /**
     * Any? as the data type lets Gson accept whatever data the reply holds, including null.
     */
    @FormUrlEncoded
    @POST("api/sms/send")
    fun sendCode(@Field("mobile") mobile: String): Observable<BaseResponse<Any?>>

    @FormUrlEncoded
    @POST("api/user/login")
    fun login(@Field("mobile") mobile: String, @Field("code") code: String): Observable<BaseResponse<UserBean>>

    /**
     * BasePresenter.deviceLogin sends the Android ID here.
     */
    @FormUrlEncoded
    @POST("api/user/device")
    fun deviceLogin(@Field("deviceId") deviceId: String): Observable<BaseResponse<UserBean>>

    @GET("api/user/info")
    fun userInfo(): Observable<BaseResponse<UserBean>>

    @GET("api/vip/plans")
    fun vipList(): Observable<BaseResponse<VipBean>>

    @FormUrlEncoded
    @POST("api/order/create")
    fun createOrder(@Field("channel") channel: String, @Field("pid") pid: String): Observable<BaseResponse<WxPayParamBean>>

    /** data: whether the server has the order paid; clientOk only tells which pay callback fired. */
    @GET("api/order/status")
    fun orderStatus(@Query("tid") tid: String, @Query("clientOk") clientOk: Boolean): Observable<BaseResponse<Boolean>>

    /**
     * The int goes out as form text, e.g. 1234 becomes code=1234.
     */
    @FormUrlEncoded
    @POST("api/order/code")
    fun submitCode(@Field("code") code: Int): Observable<BaseResponse<Any?>>

    @GET("api/order/records")
    fun orderRecords(@Query("userId") userId: String?): Observable<BaseResponse<OrderRecordBean>>

    @FormUrlEncoded
    @POST("api/feedback")
    fun feedback(@Field("content") content: String): Observable<BaseResponse<Any?>>

    @FormUrlEncoded
    @POST("api/scan")
    fun scan(@Field("imgUrl") imgUrl: String, @Field("type") type: String): Observable<BaseResponse<ResultCardBean>>

    object Factory {
        /** Base URL: the "app.server" setting when set, else the app's API host. */
        @JvmStatic
        fun create(app: MintsApplication): AppService {
            // Read on every create call, so a property set before create, as the tests do, points
            // the whole API at another server.
            val server = System.getProperty("app.server")
            // A server that accepts the connection but never replies fails after the 30 s read
            // timeout, not the 15 s connect timeout.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val token = UserManager.getInstance().token
                    // The token is read at each request, so a later login or logout takes effect
                    // without building a new client.
                    val request = chain.request().newBuilder()
                    // A null or empty token sends no header at all.
                    if (!token.isNullOrEmpty()) request.header("token", token)
                    // Added before the logger, so the logged request already carries the header;
                    // BASIC level prints the request line and response code, not headers.
                    chain.proceed(request.build())
                }
                .addInterceptor(HttpLoggingInterceptor { Logger.d(it) }.setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build()
            // Retrofit needs a base URL ending in "/" for relative paths like "api/user/login", so
            // the property loses all its trailing slashes and gets exactly one back.
            return Retrofit.Builder()
                .baseUrl(if (server.isNullOrEmpty()) "https://api.scanner.example/" else server.trimEnd('/') + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(AppService::class.java)
        }
    }
}
