/*
 * Shows course groups as rows, each with a title above a nested three-column grid of the group's
 * contents. Every bind creates a new TweenCourseChildAdapter over that group's contents list,
 * which replaces whatever a recycled holder showed before. The grid layout manager is created once
 * per holder, in its init block. Nothing is written back into the child items.
 */
package com.lanmelia.autozhtoword.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmelia.autozhtoword.R
import com.lanmelia.autozhtoword.model.TweenCourseListModel

class TweenCourseAdapter(private val lists:ArrayList<TweenCourseListModel>) :
    RecyclerView.Adapter<TweenCourseAdapter.TweenCourseViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TweenCourseViewHolder {
        return TweenCourseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_tween_course, parent, false))
    }

    override fun onBindViewHolder(holder: TweenCourseViewHolder, position: Int) {
        holder.tv_title.text = lists[position].title
        val adapter = TweenCourseChildAdapter(lists[position].contents)
        holder.rv_course.adapter = adapter
    }

    override fun getItemCount(): Int {
       return lists.size
    }

    class TweenCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_title:TextView = itemView.findViewById(R.id.tv_title)
        var rv_course:RecyclerView = itemView.findViewById(R.id.rv_course)
        init {
            // With a span count of 3, seven items, for example, fill three rows of 3, 3 and 1.
            val manager = GridLayoutManager(itemView.context,3)
            rv_course.layoutManager = manager
        }
    }
}
