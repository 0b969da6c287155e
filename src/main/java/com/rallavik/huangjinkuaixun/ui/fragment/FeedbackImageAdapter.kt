/*
 * Turns a list of picture paths into grid cells for the feedback page: each path gets an image
 * cell loaded with Glide, and one add cell follows while the list holds fewer than three. The
 * adapter keeps the list it was given and reads it on every call, so the owner adds paths to that
 * same list and notifies the adapter to show them. Taps on the add cell go to the single
 * registered listener.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rallavik.huangjinkuaixun.R

/**
 * The picked pictures, then an add cell while fewer than three are picked; the add cell asks for more.
 */
class FeedbackImageAdapter(private val imageList: List<String>) : RecyclerView.Adapter<FeedbackImageAdapter.ViewHolder>() {
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Two pictures give three cells, the add cell at position 2; three pictures give three cells
     * and no add cell, since position never reaches imageList.size.
     */
    override fun getItemCount() = if (imageList.size < 3) imageList.size + 1 else imageList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val isAdd = position == imageList.size
        // Both visibilities are set on every bind because holders are reused; a holder that last
        // showed the add cell would otherwise keep it over a picture.
        holder.add.visibility = if (isAdd) View.VISIBLE else View.GONE
        holder.image.visibility = if (isAdd) View.GONE else View.VISIBLE
        if (isAdd) {
            // With no listener set, a tap does nothing.
            holder.add.setOnClickListener { listener?.onItemClick() }
        } else {
            Glide.with(holder.image).load(imageList[position]).into(holder.image)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val add: TextView = view.findViewById(R.id.add)
    }

    interface OnItemClickListener {
        fun onItemClick()
    }
}
