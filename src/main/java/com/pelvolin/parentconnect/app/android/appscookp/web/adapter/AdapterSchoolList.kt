/*
 * Shows each school as one platform text row and passes the tapped row's item to Callback.
 */
package com.pelvolin.parentconnect.app.android.appscookp.web.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvolin.parentconnect.app.android.appscookp.web.pojo.ListPASchoolDetailsItem

class AdapterSchoolList(private val list: List<ListPASchoolDetailsItem>?, private val callback: Callback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Callback {
        fun called(data: ListPASchoolDetailsItem)
    }

    /**
     * A null list gives no rows, so onBindViewHolder's non-null assertion is never reached.
     */
    override fun getItemCount() = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = list!![position]
        (holder.itemView as TextView).text = data.schoolName
        holder.itemView.setOnClickListener { callback.called(data) }
    }
}
