/*
 * Gives the dp sizes of an image cell in two layouts: Normal, where the cell and the picture share
 * one size, and Unusual, where the cell is larger than the picture by a fixed margin left for a
 * delete icon.
 */
package com.evrario.lib.nxdesignx.imguploader

import java.io.Serializable

sealed class PicViewStyle : Serializable {
    abstract val viewWidthDp: Int
    abstract val viewHeightDp: Int
    abstract val picWidthDp: Int
    abstract val picHeightDp: Int

    class Normal(val widthDp: Int = 70, val heightDp: Int = 70) : PicViewStyle() {
        override val viewWidthDp: Int
            get() = widthDp
        override val viewHeightDp: Int
            get() = heightDp
        override val picWidthDp: Int
            get() = widthDp
        override val picHeightDp: Int
            get() = heightDp
    }

    class Unusual(val picwidthDp: Int = 56, val picheightDp: Int = 56) : PicViewStyle() {
        companion object {
            // Extra space around the picture reserved for the delete icon
            val iconDeleteOffsetDp = 4

            // The placeholder is only picture-sized, so it moves down by the icon margin to line up
            fun placeholderTopMarginDp() = iconDeleteOffsetDp
        }

        /**
         * The margin is added once per axis, so the default 56x56 picture sits in a 60x60 cell.
         */
        override val viewWidthDp: Int
            get() = picwidthDp + iconDeleteOffsetDp
        override val viewHeightDp: Int
            get() = picheightDp + iconDeleteOffsetDp
        override val picWidthDp: Int
            get() = picwidthDp
        override val picHeightDp: Int
            get() = picheightDp
    }

    override fun toString(): String {
        // The order is view width, picture width, view height, picture height, so Normal() prints
        // 70,70,70, 70.
        return "$viewWidthDp,$picWidthDp,$viewHeightDp, $picHeightDp"
    }
}
