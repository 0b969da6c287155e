/*
 * Binds one of two lists, chosen by type. Type 2 shows OuterDiskData rows with an image in
 * item_outer_disk, and any other type shows dapan_data rows in item_courier; the list not chosen
 * is ignored. Each bind copies the row's title, time and link into locals that the click listener
 * captures. A tap sends them, with the type as a string, to InfoDetailsActivity.
 */
package com.rallavik.huangjinkuaixun.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.model.OuterDiskData
import com.rallavik.huangjinkuaixun.model.dapan_data
import com.rallavik.huangjinkuaixun.ui.activity.InfoDetailsActivity

/**
 * News rows: the dapan_data list for types 9 and 5, the OuterDiskData list for type 2. A tap opens
 * the article with its type.
 */
class RecyclerAdapter(val context: Context?, val listData: List<dapan_data>, val listOuter: List<OuterDiskData>, val type: Int) :
        RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

    override fun getItemCount() = if (type == 2) listOuter.size else listData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (type == 2) R.layout.item_outer_disk else R.layout.item_courier
        return ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val title: String
        val time: String
        val link: String
        if (type == 2) {
            val item = listOuter[position]
            title = item.title
            time = item.time
            link = item.infoUrl
            // The !! relies on item_outer_disk containing image_outer_disk.
            Glide.with(holder.itemView).load(item.imageUrl).into(holder.image!!)
        } else {
            val item = listData[position]
            title = item.title
            time = item.date
            // For news rows the link is the content field.
            link = item.content
        }
        holder.title.text = title
        holder.time.text = time
        holder.itemView.setOnClickListener {
            // context must be non-null by the time a row is tapped; type goes as a string, e.g. 2
            // becomes "2".
            context!!.startActivity(Intent(context, InfoDetailsActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("time", time)
                    .putExtra("content", link)
                    .putExtra("type", type.toString()))
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * One holder serves both layouts: each lookup falls back to the outer-disk id when the
         * courier id is absent.
         */
        val title: TextView = view.findViewById(R.id.text_title) ?: view.findViewById(R.id.text_outerDisk_title)
        val time: TextView = view.findViewById(R.id.text_time) ?: view.findViewById(R.id.text_outerDisk_time)
        val image: ImageView? = view.findViewById(R.id.image_outer_disk)
    }
}
