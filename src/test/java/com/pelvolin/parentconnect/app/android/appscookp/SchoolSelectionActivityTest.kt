/*
 * Tests SchoolSelectionActivity under Robolectric against a mock HTTP server and the in-memory
 * database, comparing one comma-joined summary per run. run queues canned replies, starts the
 * activity with a phone extra, waits for the calls, and optionally taps the first row. It then
 * reports the last request path, the row texts, loading visibility, any snackbar text, and the
 * next started activity with its phone extra. Start runs one scenario taken from system properties
 * and prints it with the database contents.
 */
package com.pelvolin.parentconnect.app.android.appscookp

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import com.pelvolin.parentconnect.app.android.appscookp.utility.ApiClient
import com.pelvolin.parentconnect.app.android.appscookp.utility.SharedValues
import com.google.firebase.database.FirebaseDatabase

import java.util.concurrent.TimeUnit.SECONDS

import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts at file load and sets api.url before ApiClient is first touched, so both clients call
 * this server.
 */
val server = MockWebServer().apply { start(); System.setProperty("api.url", url("/").toString()) }
val db = FirebaseDatabase.getInstance()

fun settle() {
    // Waits until neither client's OkHttp dispatcher is running a call, then runs the main-looper
    // tasks so the posted callbacks take effect.
    while (listOf(ApiClient.client, ApiClient.clientScalars).any { (it.callFactory() as OkHttpClient).dispatcher.runningCallsCount() > 0 }) Thread.sleep(10)
    ShadowLooper.idleMainLooper(1, SECONDS)
}

fun run(schools: String, signup: String? = null, phone: String = "555"): String {
    // A reply that starts with { becomes the body; any other string becomes the status line, so
    // "HTTP/1.1 500" gives a server error.
    listOfNotNull(schools, signup).forEach { server.enqueue(MockResponse().run { if (it.startsWith("{")) setBody(it) else setStatus(it) }) }
    return with(Robolectric.buildActivity(SchoolSelectionActivity::class.java, Intent().putExtra("phoneNumber", phone)).setup().get()) {
        settle()
        val list = findViewById<ViewGroup>(R.id.recyclerView)
        // Tapping the first row sends the signup request for that school.
        if (signup != null) list.getChildAt(0).performClick().also { settle() }
        // takeRequest is drained until it returns null, which keeps only the last path, so a
        // signup run reports /signup rather than /getSchoolCode.
        listOf(generateSequence { server.takeRequest(0, SECONDS) }.last().path, List(list.childCount) { (list.getChildAt(it) as TextView).text }.joinToString(),
            findViewById<ViewGroup>(R.id.loadingLayout).isShown, findViewById<TextView>(R.id.snackbar_text)?.text,
            shadowOf(this).nextStartedActivity?.run { "${component?.shortClassName} ${getStringExtra("phone")}" }).joinToString()
    }
}

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() = println(run(System.getProperty("schools"), System.getProperty("signup"), System.getProperty("phone")) + "\n${db.values}")
}

@RunWith(RobolectricTestRunner::class)
class SchoolSelectionActivityTest {

    private val schools = """{"success":true,"listPASchoolDetails":[{"schoolCode":7,"schoolName":"Hill"}]}"""

    @Test
    fun listsTheSchoolsOfThePhoneNumberOnSuccessOnly() = mapOf(schools to "Hill", """{"success":false}""" to "")
        .forEach { (reply, rows) -> assertEquals("/getSchoolCode?phone=555, $rows, true, null, null", run(reply)) }

    @Test
    fun signUpRoutesByTheReplyCode() {
        // Codes 0 with a message open OTPActivity with the phone; code 1 shows its message; code
        // 3, or no code, does nothing visible.
        mapOf("""{"code":0,"message":"m","parentId":"p1"}""" to "null, .OTPActivity 555", """{"code":0,"message":"m"}""" to "null, .OTPActivity 555",
            """{"code":1,"message":"m"}""" to "m, null", """{"code":3,"message":"m"}""" to "null, null", """{"code":0}""" to "null, null")
            .plus(listOf("broken", "HTTP/1.1 500").associateWith { "Something went wrong.Please check your connection, null" })
            .forEach { (reply, report) ->
            assertEquals("/signup?phone=555&scode=7, Hill, false, $report", run(schools, reply))
        }
        // Only the p1 reply writes to the database, and the token falls back to unknown because
        // none is saved in that run.
        assertEquals("{users/7/p1/unknown/token=unknown}", "${db.values.filterKeys { "/p1/" in it }}")
    }

    @Test
    fun codeTwoOpensTheWebviewAndRegistersTheTokenDeletingMarkedOnes() {
        // Seeds two p2 entries; the check below expects the entry valued token to be deleted and
        // the other one kept.
        db.values += mapOf("users/7/p2/old/orderByChild" to "token", "users/7/p2/kept/orderByChild" to "other")
        SharedValues.add(RuntimeEnvironment.getApplication(), "token", "t2")
        // Code 2 shows its message and opens WebviewActivity with no phone extra.
        assertEquals("/signup?phone=555&scode=7, Hill, false, m, .WebviewActivity null", run(schools, """{"code":2,"message":"m","parentId":"p2"}"""))
        assertEquals("{users/7/p2/kept/orderByChild=other, users/7/p2/t2/token=t2}", "${db.values.filterKeys { "/p2/" in it }}")
    }
}
