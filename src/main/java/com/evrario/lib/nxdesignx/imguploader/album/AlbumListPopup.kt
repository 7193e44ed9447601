/*
 * Full-screen, focusable popup that lists albums as rows and reports the choice when it closes.
 * showAlbums clears the previous choice and rebuilds the rows. Tapping a row stores that album and
 * its images, then dismisses. Tapping the backdrop dismisses with nothing stored. In both cases
 * the dismiss listener hands selectedAlbum and selectedImages to onAlbumSelected, so a dismissal
 * without a row tap reports nulls.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.io.File

class AlbumListPopup(private val context: Context) : PopupWindow(context) {

    private var albumListContainer: LinearLayout? = null
    private var contentView: View = View.inflate(context, R.layout.popupwindow_album_list, null)
    private var selectedAlbum: AlbumType? = null
    private var selectedImages: ArrayList<AlbumImageThumbnailModel>? = null

    /**
     * Called on every dismissal, with both arguments null unless a row was tapped since the last
     * showAlbums.
     */
    var onAlbumSelected: ((albumType: AlbumType?, images: ArrayList<AlbumImageThumbnailModel>?) -> Unit)? = null

    init {
        isOutsideTouchable = false
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())
        height = ViewGroup.LayoutParams.MATCH_PARENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // With clipping off, the window may extend past the screen bounds.
        isClippingEnabled = false
        contentView.findViewById<LinearLayout>(R.id.albumItemLl).let {
            albumListContainer = it
        }
        setContentView(contentView)
        setOnDismissListener {
            onAlbumSelected?.invoke(selectedAlbum, selectedImages)
        }

        // Taps that miss every row reach this listener and close the popup without a selection,
        // because rows consume their own clicks.
        contentView.setOnClickListener {
            dismiss()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    fun showAlbums(albums: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>?) {
        // Reset here so a choice from an earlier showing is not reported by the next dismissal.
        selectedAlbum = null
        selectedImages = null
        albumListContainer?.removeAllViews()
        albums?.let {
            albums.forEach { entry ->
                val album = View.inflate(context, R.layout.album_item, null)
                val height = ImageUtils.dpToPx(context, 70f)
                val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                // Albums with no images get no row. A row's cover is the album's first image,
                // loaded from its file path with 3dp rounded corners.
                if (entry.value.isNotEmpty()) {
                    Glide.with(contentView)
                            .asBitmap()
                            .load(File(entry.value[0].path))
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(ImageUtils.dpToPx(context, 3f))))
                            .into(album.findViewById<ImageView>(R.id.iv))
                    album.findViewById<TextView>(R.id.albumNameTv).text = entry.key.displayName
                    // Concatenating with an empty string sets the count as text, not as an Int
                    // that setText would treat as a string resource id.
                    album.findViewById<TextView>(R.id.picCountTv).text = "" + entry.value.size
                    albumListContainer?.addView(album, lp)
                    album.setOnClickListener {
                        selectedAlbum = entry.key
                        selectedImages = entry.value
                        dismiss()
                        UatuViewTrackingManager.trackViewOnClick(it)
                    }
                }
            }
        }
    }

    override fun showAsDropDown(anchor: View) {
        // From API 24 on, limit the popup to the screen space below the anchor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            // For example, a 2000px-tall display with the anchor's visible bottom at 300px gives a
            // popup height of 1700px.
            height = anchor.resources.displayMetrics.heightPixels - rect.bottom
        }
        super.showAsDropDown(anchor)
    }
}
