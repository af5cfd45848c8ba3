/*
 * Lazily creates one AppDataStore from the application context on first access, then returns that
 * same instance.
 */
package com.obvalin.bidaai.utils

import com.obvalin.bidaai.MintsApplication
import datastore.AppDataStore

object AppManagerHolder {
    private var cached: AppDataStore? = null
    val manager: AppDataStore
        get() {
            if (null == cached) cached = AppDataStore(MintsApplication.getAppContext())
            return cached!!
        }
}
