/*
 * Builds a solid shape drawable in one color whose eight corner radii all equal the given radius.
 */
package com.evrario.upgrade.ui.dialog

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

class RoundRectDrawable(radius: Float, color: Int) : ShapeDrawable() {

    init {
        val corners = FloatArray(8) { radius }

        shape = RoundRectShape(corners, null, null)
        paint.color = color
    }
}
