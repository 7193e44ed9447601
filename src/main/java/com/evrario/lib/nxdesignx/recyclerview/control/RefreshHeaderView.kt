/*
 * Pull-to-refresh header that inflates its own layout into itself and finds the icon at
 * construction; start() plays a rotating animation on that icon, loaded anew on each call, and
 * clear() stops it.
 */
package com.evrario.lib.nxdesignx.recyclerview.control

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evrario.lib.nxdesignx.recyclerview.R

open class RefreshHeaderView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), PullingView {
    var imageView: ImageView

    init {
        inflate(context, R.layout.lib_rv_refresh_header, this)
        imageView = this.findViewById(R.id.lib_rv_refreshing_icon)
    }

    override fun clear() {
        imageView.clearAnimation()
    }

    override fun start() {
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.lib_rv_anim_rotating))
    }

}
