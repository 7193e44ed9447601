/*
 * Backs the image grid by keeping its own copy of the model list. Each cell loads its model's URL
 * with Glide, and clicks are routed back to that model's callback. setImgList replaces the copy
 * and triggers a full rebind.
 */
package com.evrario.extmse.driver.usercenter.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.usercenter.feedback.ShowImgViewModel
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class ShowImgAdapter (private val context: Context) : RecyclerView.Adapter<ImgViewHolder>(){

    private val imgList = ArrayList<ShowImgViewModel>()

    /**
     * Captures the position at bind time and passes it to the model's callback before recording
     * the click for tracking.
     */
    class ImgClickListener (private val model: ShowImgViewModel, private val position: Int) : View.OnClickListener{
        override fun onClick(v: View?) {
            model.onImgClickListener.invoke(position)
            UatuViewTrackingManager.trackViewOnClick(v)
        }

    }

    override fun onBindViewHolder(holder: ImgViewHolder, position: Int) {
        val model = imgList[position]
        Glide.with(context).load(model.imgUrl).into(holder.imageView)
        holder.imageView.setOnClickListener(ImgClickListener(model, position))
    }

    fun setImgList (imgList: ArrayList<ShowImgViewModel>?) {
        // A null or empty list is ignored, so the images already shown stay in place.
        if (imgList.isNullOrEmpty()) return
        // Copying into the owned list means later changes to the caller's list do not affect the
        // adapter until the next call.
        this.imgList.clear()
        this.imgList.addAll(imgList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return imgList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImgViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_show_img_item, parent, false)
        return ImgViewHolder(view)
    }

}
