/*
 * A clickable placeholder item that inflates album_placeholder_view into itself. A tap calls
 * toCameraClickListener if one is set, then tracks the click.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class AlbumPlaceholderView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.album_placeholder_view, this)
        setOnClickListener {
            toCameraClickListener?.invoke()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * The init listener reads this at click time, so a listener assigned after construction still
     * takes effect.
     */
    var toCameraClickListener: (() -> Unit)? = null
}
