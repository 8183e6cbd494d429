/*
 * Lets a parent pick a school for their phone number, then signs them up and records a device
 * token in Firebase. On each resume, setSchool fetches the schools linked to the "phoneNumber"
 * extra and fills the recycler view, and tapping a row passes that school's code to callService.
 * callService saves the phone and school code in SharedValues, sends a signup request and branches
 * on the numeric "code" in the JSON reply. The two forward-moving branches save parentId and then
 * call addToken, which reads scode, parentId and token back from SharedValues, so those must be
 * written first.
 */
package com.pelvolin.parentconnect.app.android.appscookp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvolin.parentconnect.app.android.appscookp.utility.ApiClient
import com.pelvolin.parentconnect.app.android.appscookp.utility.ServiceFactory
import com.pelvolin.parentconnect.app.android.appscookp.utility.SharedValues
import com.pelvolin.parentconnect.app.android.appscookp.web.adapter.AdapterSchoolList
import com.pelvolin.parentconnect.app.android.appscookp.web.pojo.ListPASchoolDetailsItem
import com.pelvolin.parentconnect.app.android.appscookp.web.pojo.SchoolResponse
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SchoolSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_selection)
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate refetches the list each time the screen returns to
        // the foreground, such as after coming back from the next screen.
        setSchool()
    }

    private fun setSchool() {
        val service = ApiClient.client.create(ServiceFactory::class.java)
        val phone = intent.getStringExtra("phoneNumber")
        val listVHCall = service.getSchoolCode(phone)
        listVHCall.enqueue(object : Callback<SchoolResponse> {
            override fun onResponse(call: Call<SchoolResponse>, response: Response<SchoolResponse>) {
                val apiResponse = response.body()
                // Retrofit gives a null body for non-2xx replies, so those, and any reply whose
                // success is not true, leave the list empty with no message.
                if (apiResponse != null) {
                    if (apiResponse.success == true) {

                        val adapter = AdapterSchoolList(apiResponse.listPASchoolDetails, object : AdapterSchoolList.Callback {
                            override fun called(data: ListPASchoolDetailsItem) {
                                callService(intent.getStringExtra("phoneNumber"), data.schoolCode.toString())
                            }
                        })
                        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                        recyclerView.adapter = adapter
                    }
                }
            }

            override fun onFailure(call: Call<SchoolResponse>, t: Throwable) {}
        })
    }

    fun callService(phone: String?, scode: String) {
        // Both values are saved before the request goes out, so they persist even if signup fails,
        // and addToken and delete read scode from here.
        SharedValues.add(this,"phone",phone)
        SharedValues.add(this,"scode",scode)

        val mAuthApiService = ApiClient.clientScalars.create(ServiceFactory::class.java)
        // The scalars client returns the raw reply as a String, which is parsed by hand below.
        mAuthApiService.signup(phone, scode).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A body that can't be parsed as JSON is routed to onFailure, which hides the
                // loading overlay and shows the connection snackbar.
                val reply = try { JSONObject(response.body()) } catch (e: Exception) { return onFailure(call, e) }
                findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                // A reply missing code or message, or one whose code is not 0, 1 or 2, only hides
                // the overlay.
                if (reply.has("code") && reply.has("message")) {
                    // Code 0 saves parentId, registers the token and opens the OTP screen with the
                    // phone under the key "phone".
                    if (reply.getInt("code") == 0) {
                        SharedValues.add(this@SchoolSelectionActivity,"parentId",reply.optString("parentId", null))
                        addToken()
                        startActivity(
                            Intent(this@SchoolSelectionActivity, OTPActivity::class.java)
                                .putExtra("phone", phone)
                        )
                    } else if (reply.getInt("code") == 1) {
                        // Code 1 only shows the server's message and stays on this screen.
                        Snackbar.make(findViewById(R.id.coordinator), reply.getString("message"), Snackbar.LENGTH_SHORT).show()
                    } else if (reply.getInt("code") == 2) {
                        // Code 2 shows the message, saves parentId and registers the token like
                        // code 0, but opens the web view instead of the OTP screen.
                        Snackbar.make(findViewById(R.id.coordinator), reply.getString("message"), Snackbar.LENGTH_SHORT).show()
                        SharedValues.add(this@SchoolSelectionActivity,"parentId",reply.optString("parentId", null))
                        addToken()
                        startActivity(
                            Intent(this@SchoolSelectionActivity, WebviewActivity::class.java)
                        )
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                Snackbar.make(findViewById(R.id.coordinator), "Something went wrong.Please check your connection", Snackbar.LENGTH_SHORT).show()

            }
        })

    }

    fun addToken(){

        // The token is written at users/<scode>/<parentId>/<token>/token, so each device token
        // gets its own child under the parent's node.
        FirebaseDatabase.getInstance().getReference("users").child(SharedValues.get(this, "scode", "<>").toString()).
                child(SharedValues.get(this, "parentId", "unknown").toString()).
                child(SharedValues.get(this, "token", "unknown").toString()).child("token").setValue(SharedValues.get(this, "token", "unknown").toString())
        // delete is started right after setValue is issued, without waiting for that write to
        // finish.
        delete()
    }


    private fun delete() {
        val databaseRef = FirebaseDatabase.getInstance().getReference("users").
                child(SharedValues.get(this, "scode", "<>").toString()).
                child(SharedValues.get(this, "parentId", "unknown").toString())

        // Matches children of the parent's node whose "orderByChild" field equals the string
        // "token".
        val query = databaseRef.orderByChild("orderByChild").equalTo("token")
        // A single-value listener fires once and then detaches, so later changes trigger no
        // further removals.
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (dataSnapshot in snapshot.children) {
                    dataSnapshot.ref.removeValue()
                }
            }

            // On a read error nothing is removed and nothing is reported.
            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

}
