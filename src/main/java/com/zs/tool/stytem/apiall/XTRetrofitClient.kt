/*
 * Builds XTApiService instances for baseUrl. They all share one OkHttp client with 30-second
 * connect, read and write timeouts, and decode with Gson.
 */
package com.zs.tool.stytem.apiall

import com.sfkkees.apdklse.KFSJLFMSM
import com.zs.tool.stytem.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the service for the app's server at baseUrl.
 */
class XTRetrofitClient(val type: Int) {

    /**
     * Each call builds a new Retrofit. A changed baseUrl therefore applies only to services made
     * afterwards, not to ones already held.
     */
    fun getService(): XTApiService {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XTApiService::class.java)
    }

    companion object {
        /**
         * Stays null until set. Until then, baseUrl falls back to the string resource.
         */
        private var url: String? = null

        /** Defaults to the xt_base_url setting; tests may point it elsewhere. */
        var baseUrl: String
            get() = url ?: KFSJLFMSM.CONTEXT.getString(R.string.xt_base_url)
            set(value) {
                url = value
            }

        private val client by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}
