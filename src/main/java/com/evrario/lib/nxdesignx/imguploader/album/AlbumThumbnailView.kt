/*
 * A selectable album thumbnail cell: bind loads the image file with rounded corners, stores the
 * model and its position, restores the selection mark from the model and dims the picture when new
 * selections are blocked. The selection state lives only in the selector ImageView's isSelected
 * flag, and isChosen reads it back from there. A selector click toggles that flag, copies it into
 * the model and reports it to selectChangeListener, or shows a limit warning instead. A thumbnail
 * click passes the bound model and position to clickListener. Both click handlers dereference the
 * model, so bind must run before either can be clicked.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evrario.lib.nxdesignx.imguploader.R
import app.toast.ToastFacade
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.io.File

@Suppress("MemberVisibilityCanBePrivate", "unused")
class AlbumThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.album_thumnbnail_pic, this)
        findViewById<ImageView>(R.id.selectorIv).setOnClickListener {
            // Selecting is allowed while below the limit; deselecting is always allowed
            if (imgEnable || isChosen()) {
                findViewById<ImageView>(R.id.selectorIv).isSelected =
                    !findViewById<ImageView>(R.id.selectorIv).isSelected
                // The model is written after the toggle so it matches the view; without a prior
                // bind the non-null assertion throws.
                albumImageModel!!.isChosen = isChosen()
                selectChangeListener?.invoke(isChosen(), albumImageModel!!)
            } else {
                // For example, with max = 9 the warning is the max_select text, then 9, then the
                // photos text.
                ToastFacade.showWarning("${context.getString(R.string.max_select)}$max${context.getString(R.string.photos)}")
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        findViewById<ImageView>(R.id.thumbnailIv).setOnClickListener {
            // The position passed here is the one given to the latest bind call.
            clickListener?.invoke(albumImageModel!!, position)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    private var position: Int = 0

    /**
     * Only used to build the warning text; whether selecting is blocked comes from the album mode
     * through imgEnable.
     */
    var max = 0

    private var albumImageModel: AlbumImageThumbnailModel? = null

    private var chosenList: ArrayList<AlbumImageThumbnailModel>? = null

    var clickListener: ((AlbumImageThumbnailModel, Int) -> Unit)? = null

    var selectChangeListener: ((Boolean, AlbumImageThumbnailModel) -> Unit)? = null

    /**
     * The setter only applies positive resource ids, so the default -1, or 0, keeps the icon from
     * the layout.
     */
    var selectIcon = -1
        set(value) {
            field = value
            if (selectIcon > 0)
                findViewById<ImageView>(R.id.selectorIv).setImageResource(selectIcon)
        }

    fun bind(
        fragment: Fragment,
        position: Int,
        albumImageModel: AlbumImageThumbnailModel,
        chosenList: ArrayList<AlbumImageThumbnailModel>,
        albumMode: AlbumMode
    ) {
        this.position = position
        this.albumImageModel = albumImageModel
        Glide.with(fragment)
            .asBitmap()
            .load(File(albumImageModel.path))
            .apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
            .into(findViewById<ImageView>(R.id.thumbnailIv))
        this.chosenList = chosenList
        // The selection is restored before setImgEnable because the alpha it computes depends on
        // isChosen.
        this.findViewById<ImageView>(R.id.selectorIv).isSelected = albumImageModel.isChosen
        // Only AlbumMode.AllEnable allows choosing more images; any other mode blocks selecting
        // but still allows deselecting.
        this.setImgEnable(albumMode==AlbumMode.AllEnable)
    }

    /**
     * Stays true until the first bind.
     */
    private var imgEnable = true
    fun isChosen(): Boolean = findViewById<ImageView>(R.id.selectorIv).isSelected

    private fun setImgEnable(flag: Boolean) {
        this.imgEnable = flag
        findViewById<ImageView>(R.id.thumbnailIv).apply {
            // Disabled and unchosen gives 0.5, while a chosen image stays at 1 even when disabled,
            // since it can still be deselected.
            alpha = if (!imgEnable && !isChosen()) 0.5f else 1f
        }
        invalidate()
    }
}
