/*
 * Shows a book's details passed in as intent extras: the title, the author with a label prefix,
 * the author and content descriptions as text, and the cover loaded into an image view by Glide
 * from the bookImage string.
 */
package com.rallavik.huangjinkuaixun.ui.activity

import android.os.Bundle

import com.bumptech.glide.Glide
import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.BaseActivity

import kotlinx.android.synthetic.main.activity_learn_info.*

class LearnInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learn_info)
        initData()
    }

    private fun initData() {
        val title = intent.getStringExtra("title")
        val author = intent.getStringExtra("author")
        val image = intent.getStringExtra("bookImage")
        val authorInfo = intent.getStringExtra("authorInfo")
        val contentInfo = intent.getStringExtra("contentInfo")

        text_title.text = title
        // Only the author line gets a prefix; the other texts are shown as passed.
        text_author.text = "作者：$author"
        Glide.with(this).load(image).into(bookImage)
        text_authorInfo.text = authorInfo
        text_contentInfo.text = contentInfo
    }

}
