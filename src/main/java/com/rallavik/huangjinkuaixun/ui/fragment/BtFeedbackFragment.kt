/*
 * Collects feedback text and up to three picked images; on submit it clears the form, shows a
 * toast and closes the screen. onPostActivityCreated wires the counters, the horizontal image list
 * and the submit button, and tapping an image item opens the gallery picker. The picker's result
 * returns through onActivityResult. imageList is the same list object the adapter renders, so each
 * change to it is followed by notifyDataSetChanged. originImage holds the original paths of
 * accepted images; it is used both to skip repeats and to cap how many more can be chosen.
 */
package com.rallavik.huangjinkuaixun.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.rallavik.huangjinkuaixun.R
import com.rallavik.huangjinkuaixun.base.UniqueActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.rallavik.huangjinkuaixun.utils.GlideEngine
import com.songbai.apparms.utils.ToastUtil
import com.songbai.apparms.utils.ValidationWatcher
import com.songbai.permission.Permission
import kotlinx.android.synthetic.main.fragment_btfeedback.*

class BtFeedbackFragment : UniqueActivity.UniFragment() {


    lateinit var feedbackImageAdapter: FeedbackImageAdapter

    //最大内容数量
    private val contentLimit = 100
    //最大图片数量
    private val imageLimit = 3
    // Paths shown by the adapter: the compressed path when the picker compressed an image,
    // otherwise the original path.
    private var imageList = ArrayList<String>()
    // Original paths already accepted. Duplicates are checked here because compressed paths in
    // imageList differ from the originals the picker returns.
    private var originImage = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_btfeedback, container, false)
    }

    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        contentNum.text = "0/${contentLimit}"
        imageNum.text = "0/${imageLimit}"

        recycleView.layoutManager =
            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        // The adapter receives imageList itself rather than a copy, which is why later additions
        // appear after notifyDataSetChanged.
        feedbackImageAdapter = FeedbackImageAdapter(imageList)
        feedbackImageAdapter.setOnItemClickListener(object :
            FeedbackImageAdapter.OnItemClickListener {
            override fun onItemClick() {
                openPicSelector()
            }
        })
        recycleView.adapter = feedbackImageAdapter


        //限制输入框
        content.filters = arrayOf(InputFilter.LengthFilter(contentLimit))

        //文本改变监听
        content.addTextChangedListener(object : ValidationWatcher() {
            // When s is null the counter reads "null/100" and submit is disabled. Any non-empty
            // text, e.g. 5 characters, shows "5/100" and enables submit.
            override fun afterTextChanged(s: Editable?) {
                //显示限制数量
                contentNum.text = "${s?.length}/${contentLimit}"
                //根据内容控制提交按钮是否可用
                submit.isEnabled = s != null && s.isNotEmpty()
            }
        })

        submit.setOnClickListener {
            feedback()
        }
    }

    @Permission(
        permissions = [Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE]
    )
    // Remaining quota is imageLimit minus images already accepted, e.g. with 1 accepted the
    // gallery allows 2 more. The picked images come back to onActivityResult under CHOOSE_REQUEST.
    private fun openPicSelector() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine)
            .maxSelectNum(imageLimit - originImage.size)
            .compress(true)
            .isGif(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }


    // Submitting only resets local state and closes the screen; this code sends the text and
    // images nowhere.
    private fun feedback() {
        //清空内容
        content.setText("")
        imageList.clear()
        feedbackImageAdapter.notifyDataSetChanged()
        ToastUtil.showToast("反馈成功")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                //取出照片
                val pics = PictureSelector.obtainMultipleResult(data)
                // Images whose original path was accepted earlier are skipped, so reselecting a
                // photo does not add it twice.
                pics.forEach {
                    //如果数据已经保存
                    if (originImage.contains(it.path)) {
                        return@forEach
                    }
                    originImage.add(it.path)

                    if (it.isCompressed) {
                        //添加压缩文件路径
                        imageList.add(it.compressPath)
                    } else {
                        imageList.add(it.path)
                    }
                }

                // The counter counts imageList, e.g. two accepted images show "2/3".
                imageNum.text = "${imageList.size}/${imageLimit}"

                feedbackImageAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {}
}
