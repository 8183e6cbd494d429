/*
 * Declares the two GET endpoints: the school lookup for a phone, parsed as SchoolResponse, and
 * signup with phone and school code, returned as a string.
 */
package com.pelvolin.parentconnect.app.android.appscookp.utility

import com.pelvolin.parentconnect.app.android.appscookp.web.pojo.SchoolResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ServiceFactory {

    @GET("getSchoolCode") fun getSchoolCode(@Query("phone") phone: String?): Call<SchoolResponse>

    @GET("signup") fun signup(@Query("phone") phone: String?, @Query("scode") scode: String): Call<String>
}
