/*
 * Declares two empty activities that other screens start by class.
 */
package com.pelvolin.parentconnect.app.android.appscookp

import androidx.appcompat.app.AppCompatActivity

class OTPActivity : AppCompatActivity()

class WebviewActivity : AppCompatActivity()
