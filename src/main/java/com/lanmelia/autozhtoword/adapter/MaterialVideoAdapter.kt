/*
 * Shows a list of video categories, where each row has a title and a nested two-column grid of
 * that category's children. On every bind, the row writes the category name into each child and
 * installs a fresh MaterialVideoChildAdapter. The grid layout manager is created only once per
 * holder, in its init block.
 */
package com.lanmelia.autozhtoword.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmelia.autozhtoword.R
import com.lanmelia.autozhtoword.model.CategoryVideoModel

class MaterialVideoAdapter(private val lists: ArrayList<CategoryVideoModel>) :
    RecyclerView.Adapter<MaterialVideoAdapter.MaterialVideoViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MaterialVideoViewHolder {
        return MaterialVideoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_material_video, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MaterialVideoViewHolder, position: Int) {
        holder.tv_title.text = lists[position].name
        lists[position].children.forEach {
            // This writes into the shared model objects, so the children carry their parent's name
            // before they are handed to the child adapter. Null children are skipped by the safe
            // call.
            it?.categoryName = lists[position].name

        }
        // A new adapter is built on every bind, so a recycled row drops the previous category's
        // adapter instead of reusing it.
        val adapter = MaterialVideoChildAdapter(lists[position].children)
        holder.rv_video.adapter = adapter
    }

    override fun getItemCount(): Int {
        return lists.size
    }

    class MaterialVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var rv_video: RecyclerView = itemView.findViewById(R.id.rv_video)

        init {
            val manager = GridLayoutManager(itemView.context, 2)
            rv_video.layoutManager = manager
        }
    }
}
