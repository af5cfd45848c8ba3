package com.obvalin.bidaai.utils

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.obvalin.ttsdk.server.TTServerSDK

object SdkInitializer {
    /**
     * Starts the report SDK: the install report (retried until the server answers) and the retention day.
     * Posted, so the reports go out once the caller has registered the default parameters.
     */
    @JvmStatic
    fun init(app: Application) {
        Handler(Looper.getMainLooper()).post {
            val sdk = TTServerSDK.getInstance(app)
            sdk.appInit(1)
            sdk.appRentention()
        }
    }
}
