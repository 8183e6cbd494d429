/*
 * Builds two Retrofit clients on one base URL: one parses JSON with Gson, the other returns raw
 * strings. The URL comes from the api.url system property, with a localhost fallback, and is read
 * once when the object is first used, so the property must be set before that.
 */
package com.pelvolin.parentconnect.app.android.appscookp.utility

import android.os.Handler
import android.os.Looper

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {

    private fun build(factory: Converter.Factory) = Retrofit.Builder()
        .baseUrl(System.getProperty("api.url", "http://localhost:8080/"))
        .addConverterFactory(factory)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()

    val client = build(GsonConverterFactory.create())
    val clientScalars = build(ScalarsConverterFactory.create())
}
