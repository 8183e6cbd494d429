/*
 * Reads and writes strings in the private preferences file named values; apply saves in the
 * background, but a following get already sees the value.
 */
package com.pelvolin.parentconnect.app.android.appscookp.utility

import android.content.Context

object SharedValues {

    fun add(context: Context, key: String, value: String?) = context.getSharedPreferences("values", Context.MODE_PRIVATE).edit().putString(key, value).apply()

    fun get(context: Context, key: String, default: String) = context.getSharedPreferences("values", Context.MODE_PRIVATE).getString(key, default)
}
