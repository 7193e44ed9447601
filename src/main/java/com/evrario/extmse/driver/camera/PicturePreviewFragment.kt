/*
 * Displays one picture for the preview pager. newInstance() stores the path and type in the
 * arguments bundle. onViewCreated reads them back and has Glide decode the image as a bitmap into
 * ivPic.
 */
package com.evrario.extmse.driver.camera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_picture_preview.*
import java.io.File

class PicturePreviewFragment : BaseFragment() {
    private var filePath: String = ""
    private var type: String = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_picture_preview, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become empty strings, and an empty type then takes the File branch
        // below.
        filePath = arguments?.getSerializable("file_path") as? String ?: ""
        type = arguments?.getSerializable("type") as? String ?: ""
        // "url" loads the string as given, and any other type wraps it in a File; context!! throws
        // if the fragment is no longer attached.
        if (type == "url") {
            Glide.with(context!!)
                    .asBitmap()
                    .load(filePath)
                    .into(ivPic)
        } else {
            Glide.with(context!!)
                    .asBitmap()
                    .load(File(filePath))
                    .into(ivPic)
        }
    }

    companion object {
        fun newInstance(filePath: String, type: String): PicturePreviewFragment {
            val fm = PicturePreviewFragment()
            val bundle = Bundle()
            bundle.putSerializable("file_path", filePath)
            bundle.putSerializable("type", type)
            fm.arguments = bundle
            return fm
        }
    }
}
