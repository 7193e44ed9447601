/*
 * Holds the look of the barcode scanner overlay (laser, frame corners, tip and title text, menu
 * entries) and the ZXing decode hints. Builder creates one private instance and writes the
 * private-set properties through setters that return the Builder, so calls can be chained. build
 * hands back that same instance, so later Builder calls still change it. The properties declared
 * with val keep their declared defaults, since the Builder has no setter for them.
 */
package com.evrario.scan

import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.evrario.scan.decode.FormatPresets
import com.evrario.scan.utils.ScreenUtils

@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate", "unused")
class ScannerOptions private constructor() {

    var laserStyle: LaserStyle = LaserStyle.RES_GRID
        private set
    /**
     * Also the default for frameColor below, because property initializers run in declaration
     * order.
     */
    var laserColor: Int = ScreenUtils.colors.laserColor()
        private set
    var laserResId: Int = R.drawable.icon_default_laserline
        private set
    var laserThickness: Float = 1f
        private set
    /**
     * ViewfinderView moves the laser down by this many pixels on each redraw.
     */
    val scanStep: Int = 6
    var frameWidthRatio = 0f
        private set
    var frameHeightRatio = 0f
        private set
    /**
     * Copies laserColor at construction only, so a later setLaserStyle with COLOR_LINE leaves the
     * frame color unchanged.
     */
    var frameColor: Int = laserColor
        private set
    var cornerLength: Float = 30f
        private set
    val cornerWidth: Float = 3f
    val laserHidden: Boolean = false
    var scanRectWidth = 131f
        private set
    var tipText: String = "Please Enter Text"
        private set
    val tipColor: Int = Color.WHITE
    val maxScanCount: Int = 0
    val formats: Collection<BarcodeFormat>? = FormatPresets.presetFormats("COMMON_MODE")
    val vibrateEnabled: Boolean = false
    val zoomLevel: Double = 0.toDouble()
    var tipTextSize: Float = 23f
        private set
    var titleText = "Please Enter Text"
        private set
    val hintText = "Please Enter Text"
    val lightText = "Please Enter Text"
    /**
     * A mutable list, so setClearMenuTypes(true) empties it in place.
     */
    val menuTypes: ArrayList<MenuTypeEnum> =
        arrayListOf(MenuTypeEnum.MANUAL_INPUT, MenuTypeEnum.FLASH_LIGHT)

    /** Decoder hints: the chosen formats (all when null), read harder, text as UTF-8. */
    fun getDecodeOptions(): Map<DecodeHintType, Any> = HashMap<DecodeHintType, Any>().apply {
        // Without formats, no POSSIBLE_FORMATS hint is added, and ZXing then considers every
        // format it supports.
        formats?.let { put(DecodeHintType.POSSIBLE_FORMATS, it) }
        put(DecodeHintType.TRY_HARDER, true)
        put(DecodeHintType.CHARACTER_SET, "UTF-8")
    }

    enum class LaserStyle {
        COLOR_LINE, RES_LINE, RES_GRID
    }

    /**
     * Configures a single [ScannerOptions] instance in place; [build] returns that instance.
     */
    class Builder {

        private val options = ScannerOptions()

        fun setFrameRatio(
            frameWidthRatio: Float,
            frameHeightRatio: Float
        ): Builder {
            options.frameWidthRatio = frameWidthRatio
            options.frameHeightRatio = frameHeightRatio
            return this
        }

        fun setCornerLength(cornerLength: Float): Builder {
            options.cornerLength = cornerLength
            return this
        }

        fun setFrameColor(frameColor: Int): Builder {
            options.frameColor = frameColor
            return this
        }

        /**
         * laserStyleValue is a color for COLOR_LINE and a drawable resource id for the other
         * styles. Whichever field is not written keeps its earlier value.
         */
        fun setLaserStyle(style: LaserStyle, laserStyleValue: Int): Builder {
            options.laserStyle = style
            if (style == LaserStyle.COLOR_LINE) {
                options.laserColor = laserStyleValue
            } else {
                options.laserResId = laserStyleValue
            }
            return this
        }

        fun setTipText(text: String): Builder {
            options.tipText = text
            return this
        }


        /**
         * Passing false leaves the menu list as it is; there is no way to add entries back.
         */
        fun setClearMenuTypes(isClear: Boolean): Builder {
            if (isClear) {
                options.menuTypes.clear()
            }
            return this
        }

        fun setScanRectWidth(scanRectWidth: Float): Builder {
            options.scanRectWidth = scanRectWidth
            return this
        }

        fun setLaserThickness(laserThickness: Float): Builder {
            options.laserThickness = laserThickness
            return this
        }

        fun setTipTextSize(tipTextSize: Float): Builder {
            options.tipTextSize = tipTextSize
            return this
        }

        fun setTitleText(text: String): Builder {
            options.titleText = text
            return this
        }

        fun build(): ScannerOptions {
            return options
        }
    }

}
