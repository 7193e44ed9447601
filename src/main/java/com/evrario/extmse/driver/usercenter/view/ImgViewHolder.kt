/*
 * Holds one grid cell and looks up its image view once per holder, so binding need not search
 * again.
 */
package com.evrario.extmse.driver.usercenter.view

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R

class ImgViewHolder (private val item: View): RecyclerView.ViewHolder(item) {

    val imageView: ImageView = item.findViewById(R.id.showImgIv)

}
