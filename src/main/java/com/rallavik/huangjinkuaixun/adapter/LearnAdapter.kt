/*
 * Shows a fixed list of LearnData in item_learn rows. Each bind fills the title, author and cover
 * and sets a click that starts LearnInfoActivity with all five book fields as string extras.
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
import com.rallavik.huangjinkuaixun.model.LearnData
import com.rallavik.huangjinkuaixun.ui.activity.LearnInfoActivity

// The books: image, title and author; a tap opens the book's page.
class LearnAdapter(val context: Context, val listData: List<LearnData>) : RecyclerView.Adapter<LearnAdapter.ViewHolder>() {

    override fun getItemCount() = listData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_learn, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val book = listData[position]
        holder.title.text = book.title
        holder.author.text = book.author
        // Glide loads the cover asynchronously and replaces any earlier load on this recycled
        // ImageView.
        Glide.with(context).load(book.bookImage).into(holder.image)
        // Set on every bind, so a recycled row opens the book it now shows, not the one it first
        // held.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, LearnInfoActivity::class.java)
                    .putExtra("title", book.title)
                    .putExtra("author", book.author)
                    .putExtra("bookImage", book.bookImage)
                    .putExtra("authorInfo", book.authorInfo)
                    .putExtra("contentInfo", book.contentInfo))
        }
    }

    /**
     * The three ids must exist in item_learn; a missing one fails when the holder is built.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.bookImage)
        val title: TextView = view.findViewById(R.id.text_title)
        val author: TextView = view.findViewById(R.id.text_author)
    }
}
