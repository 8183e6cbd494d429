/*
 * Gson reply shapes for the school lookup; fields missing from the JSON stay null.
 */
package com.pelvolin.parentconnect.app.android.appscookp.web.pojo

class SchoolResponse(val success: Boolean?, val listPASchoolDetails: List<ListPASchoolDetailsItem>?)

class ListPASchoolDetailsItem(val schoolCode: Int?, val schoolName: String?)
