/*
 * A toggle header for the album popup. Each tap flips isOpen, swaps the arrow icon, calls
 * onOpenClick or onCloseClick with this view, and then tracks the click. expand and collapse only
 * change the icon and the flag, so callers can bring the state back in line, for example after the
 * popup closes, without firing callbacks.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class AlbumSelector @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var onOpenClick: ((AlbumSelector) -> Unit)? = null
    var onCloseClick: ((AlbumSelector) -> Unit)? = null
    private var isOpen: Boolean = false

    init {
        View.inflate(context, R.layout.album_selector, this)
        setOnClickListener {
            if (isOpen) {
                collapse()
                onCloseClick?.invoke(this)
            } else {
                expand()
                onOpenClick?.invoke(this)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    fun expand() {
        // The open state shows the down arrow and the closed state the up arrow.
        findViewById<ImageView>(R.id.btnOpenStatusIv).setImageResource(R.drawable.icon_arrow_down_white)
        isOpen = true
    }

    fun collapse() {
        findViewById<ImageView>(R.id.btnOpenStatusIv).setImageResource(R.drawable.icon_arrow_up_white)
        isOpen = false
    }

    /**
     * Shows the album's display name as the current album label.
     */
    fun setAlbumType(albumType: AlbumType) {
        findViewById<TextView>(R.id.curAlbumTv).text = albumType.displayName
    }
}
