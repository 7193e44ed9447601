/*
 * Shows one album image in a fragment. newInstance puts the thumbnail model in the arguments
 * Bundle and keeps the click callback in a field. onViewCreated reads the model back, loads its
 * uri into imageIv with Glide, and makes the image call the callback and track the click.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class AlbumImageFragment : Fragment() {

    companion object {
        fun newInstance(albumImageThumbnailModel: AlbumImageThumbnailModel, onImageClick: (() -> Unit)?): AlbumImageFragment = AlbumImageFragment().apply {
            arguments = Bundle().apply { putSerializable("image_model", albumImageThumbnailModel) }
            this.onImageClick = onImageClick
        }
    }

    var onImageClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_album_image, container, false)

    /**
     * If no AlbumImageThumbnailModel is stored under "image_model", the view gets no image and no
     * click listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (arguments?.get("image_model") as? AlbumImageThumbnailModel)?.let {
            requireView().findViewById<ImageView>(R.id.imageIv).setOnClickListener {
                onImageClick?.invoke()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            Glide.with(this)
                    .asBitmap()
                    .load(it.uri)
                    .into(requireView().findViewById<ImageView>(R.id.imageIv))
        }
    }


}
