/*
 * Turns the settings in a QrConfig.Builder into a barcode Bitmap. The constructor writes defaults
 * into the shared builder: foreground colour, size from the screen and a clamped logo size. For QR
 * output it also rewrites the builder's content from its type, text, bundle or contact uri.
 * generate() then reads these settings back and picks one of two renderers. Both ask ZXing's
 * MultiFormatWriter for a BitMatrix and turn each module into an ARGB pixel. The logo renderer
 * also uses the highest error correction, paints the logo over the centre and can centre the
 * result on an overlay bitmap.
 */
package com.evrario.scan.encode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.view.WindowManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.client.result.ParsedResultType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.EnumMap

/**
 * Mutates buildParams in place during construction, so the caller's builder ends up holding the
 * filled-in defaults and the derived content.
 */
internal class QrCodeEncoder(private val buildParams: QrConfig.Builder, private val context: Context) {

    companion object {

        /**
         * Opaque ARGB colours written as signed Int literals: white fills light modules and black
         * replaces an unset foreground.
         */
        private const val white = -0x1
        private const val black = -0x1000000

        /**
         * Takes 7/8 of the shorter screen side in pixels; a 1080x1920 display gives 1080 * 7 / 8 =
         * 945, with the multiplication done first so only the final result is truncated.
         */
        private fun computeSize(context: Context): Int {
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = manager.defaultDisplay
            val displaySize = Point()
            display.getSize(displaySize)
            val width = displaySize.x
            val height = displaySize.y
            return (if (width < height) width else height) * 7 / 8
        }

        // Draws the source bitmap as background and centers the qr bitmap on it
        private fun overlayBitmap(qrBitmap: Bitmap, sourceBitmap: Bitmap): Bitmap {
            // The output has the source bitmap's dimensions, so a qr larger than the source gets
            // negative offsets and is clipped by the canvas.
            val sourceBitmapWidth = sourceBitmap.width
            val sourceBitmapHeight = sourceBitmap.height

            val qrBitmapWidth = qrBitmap.width
            val qrBitmapHeight = qrBitmap.height
            val canvasBitmap = Bitmap.createBitmap(sourceBitmapWidth, sourceBitmapHeight, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(canvasBitmap)
            canvas.drawBitmap(sourceBitmap, 0f, 0f, null)

            // Integer halving centres the qr; a 500 px source with a 300 px qr gives left = 100.
            val left = ((sourceBitmapWidth - qrBitmapWidth) / 2).toFloat()
            val top = ((sourceBitmapHeight - qrBitmapHeight) / 2).toFloat()

            canvas.drawBitmap(qrBitmap, left, top, null)
            canvas.save()
            canvas.restore()

            return canvasBitmap
        }

        /**
         * Adds one string per key in key order, using "" for a missing key or null value, so the
         * list length always equals keys.size.
         */
        private fun getBundleValues(bundle: Bundle, keys: Array<String>): List<String> {
            val resultBundleValues = ArrayList<String>(keys.size)

            for (index in keys.indices) {
                val key = keys[index]
                resultBundleValues.add((bundle.get(key)?.toString()).orEmpty())
            }
            return resultBundleValues
        }
    }

    init {
        // A foreground of 0, fully transparent, is treated as unset and replaced with black.
        if (buildParams.foregroundColor == 0) {
            buildParams.foregroundColor = black
        }
        // A size of 0 means unset; the screen is measured through the application context.
        if (buildParams.size == 0) {
            buildParams.size = computeSize(context.applicationContext)
        }
        // Keeps logoSize only when it lies in 1 until half the logo's shorter side, otherwise uses
        // that half. For a 200x120 logo the limit is 60, so 40 stays 40 while 0 or 80 becomes 60.
        buildParams.logo?.let { logo ->
            val width = logo.width
            val height = logo.height
            val minWidth = if (width < height) width else height
            val defaultSize = minWidth / 2
            val logoSize = buildParams.logoSize
            buildParams.setLogo(logo, if (logoSize in 1 until defaultSize) logoSize else defaultSize)
        }
        // Only a null or QR_CODE format gets its content derived from type; other formats keep
        // builder.content as given.
        applyDefaultFormat(buildParams)
    }

    /**
     * Returns null for null content or when the writer throws IllegalArgumentException; a
     * WriterException propagates to generate's caller.
     */
    @Throws(WriterException::class)
    private fun createQrBitmap(content: String?, format: BarcodeFormat?, color: Int, size: Int): Bitmap? {
        if (content == null) {
            return null
        }
        val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hintMap[EncodeHintType.MARGIN] = buildParams.margin

        val result: BitMatrix

        // A size x size matrix is requested, but the loops below use the matrix's own width and
        // height.
        result = try {
            MultiFormatWriter().encode(content, format, size, size, hintMap)
        } catch (iae: IllegalArgumentException) {
            return null
        }

        val width = result.width
        val height = result.height
        // Row-major buffer indexed y * width + x, matching the stride width passed to setPixels.
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                if (result.get(x, y)) {
                    // With colors set, dark modules are tinted by quadrant around size / 2:
                    // colors[0] top-left, colors[1] bottom-left, colors[2] bottom-right, and
                    // colors[3] for the top-right plus the middle row and column. colors needs at
                    // least four entries.
                    buildParams.colors?.let { colors ->
                        val sizeMiddle = size / 2
                        if (x < sizeMiddle && y < sizeMiddle) {
                            pixels[offset + x] = colors[0]
                        } else if (x < sizeMiddle && y > sizeMiddle) {
                            pixels[offset + x] = colors[1]
                        } else if (x > sizeMiddle && y > sizeMiddle) {
                            pixels[offset + x] = colors[2]
                        } else {
                            pixels[offset + x] = colors[3]
                        }
                    } ?: run {
                        pixels[offset + x] = color
                    }
                } else {
                    pixels[offset + x] = white
                }
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Encodes like createQrBitmap but requests error correction level H, so modules hidden under
     * the logo can still be recovered when scanning.
     */
    @Throws(WriterException::class)
    private fun createQrBitmapWithLogo(content: String?, format: BarcodeFormat?, color: Int, size: Int,
                                       logo: Bitmap, logoSize: Int): Bitmap? {
        if (content == null) {
            return null
        }
        val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hintMap[EncodeHintType.CHARACTER_SET] = "utf-8"
        hintMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        hintMap[EncodeHintType.MARGIN] = buildParams.margin

        val result: BitMatrix

        result = try {
            MultiFormatWriter().encode(content, format, size, size, hintMap)
        } catch (iae: IllegalArgumentException) {
            return null
        }

        val width = result.width
        val height = result.height
        // The logo window spans centre - logoSize to centre + logoSize, exclusive at both ends.
        // For a 400 px matrix and logoSize 50, logoWidth is 150 and x runs 151 to 249, so getPixel
        // reads logo columns 1 to 99.
        val qrWidth = width / 2
        val qrHeight = height / 2
        val logoWidth = qrWidth - logoSize
        val logoHeight = qrHeight - logoSize
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {

                // Inside the window the logo pixel replaces the module regardless of its value or
                // the colour scheme.
                if (x > logoWidth && x < qrWidth + logoSize && y > logoHeight && y < qrHeight + logoSize) {
                    pixels[offset + x] = logo.getPixel(x - logoWidth, y - logoHeight)
                } else {
                    if (result.get(x, y)) {
                        buildParams.colors?.let { colors ->
                            val sizeMiddle = size / 2
                            if (x < sizeMiddle && y < sizeMiddle) {
                                pixels[offset + x] = colors[0]
                            } else if (x < sizeMiddle && y > sizeMiddle) {
                                pixels[offset + x] = colors[1]
                            } else if (x > sizeMiddle && y > sizeMiddle) {
                                pixels[offset + x] = colors[2]
                            } else {
                                pixels[offset + x] = colors[3]
                            }
                        } ?: run {
                            pixels[offset + x] = color
                        }
                    } else {
                        pixels[offset + x] = white
                    }
                }
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var mBitmap: Bitmap? = bitmap
        mBitmap!!.setPixels(pixels, 0, width, 0, 0, width, height)

        // Only this logo path applies the overlay; the returned bitmap then takes the overlay's
        // size with the qr centred on it.
        if (buildParams.overlay != null) {
            mBitmap = overlayBitmap(mBitmap, buildParams.overlay!!)
        }
        return mBitmap
    }

    // Generate qrcode content from raw text, vCard, meCard
    private fun applyDefaultFormat(builder: QrConfig.Builder) {
        // A null format is resolved to QR_CODE here, so after construction a builder that had no
        // format holds QR_CODE.
        if (builder.format == null || builder.format == BarcodeFormat.QR_CODE) {
            builder.format = BarcodeFormat.QR_CODE
            prepareContent(builder)
        }
    }

    private fun prepareContent(builder: QrConfig.Builder) {
        // Every early return below leaves builder.content as the caller set it: null or unlisted
        // type, missing bundle, empty formatter output or incomplete coordinates.
        if (builder.type == null) {
            return
        }
        builder.type?.let { type ->
            builder.content = when (type) {
                // These types encode the text unchanged, with null text becoming an empty string;
                // the three types below add a URI scheme prefix to the text.
                ParsedResultType.WIFI, ParsedResultType.CALENDAR, ParsedResultType.ISBN, ParsedResultType.PRODUCT,
                    ParsedResultType.VIN, ParsedResultType.URI, ParsedResultType.TEXT -> {
                    builder.text ?: ""
                }
                ParsedResultType.EMAIL_ADDRESS -> "mailto:${builder.text}"
                ParsedResultType.TEL -> "tel:${builder.text}"
                ParsedResultType.SMS -> "sms:${builder.text}"
                // return inside let leaves prepareContent itself, so this branch sets content
                // directly and skips the assignment from when.
                ParsedResultType.ADDRESSBOOK -> {
                    // A contact is read only when builder.uri is set; if neither it nor
                    // builder.bundle gives a bundle, the method returns.
                    val contact: Bundle? = builder.uri?.let { uri ->
                        ContactReader().read(context, uri)
                    }
                    // An empty contact falls back to the builder's bundle
                    val bundle = (contact?.takeUnless { it.isEmpty() } ?: builder.bundle) ?: return

                    // Each missing single value becomes "" or a one-item list holding "" before it
                    // is passed to the formatter.
                    val names: String? = bundle.getString("name")
                    val organization: String? = bundle.getString("company")
                    val addresses: String? = bundle.getString("postal")

                    // These lists hold one entry per ContactReader key, blanks included, since
                    // getBundleValues keeps empty strings.
                    val phones = getBundleValues(bundle, ContactReader.Keys.phoneKeys())
                    val emails = getBundleValues(bundle, ContactReader.Keys.emailKeys())
                    val urls = getBundleValues(bundle, ContactReader.Keys.addressKeys())

                    val title: String? = bundle.getString(ContactReader.Keys.titleKey())
                    val titles = title?.let { listOf(title) }
                    val note: String? = bundle.getString(ContactReader.Keys.noteKey())

                    // isVCard picks the formatter; both receive identical arguments, and title
                    // turns into an empty list when absent.
                    val formatter = if (builder.isVCard) VCardFormatter() else MeCardFormatter()
                    val result = formatter.format(names?.let { listOf(it) } ?: listOf(""), organization ?: "",
                        addresses?.let { listOf(it) } ?: listOf(""), phones, emails, urls, titles ?: ArrayList(),
                        note ?: "")

                    if (result[1].isEmpty()) {
                        // Nothing produced by the formatter, content stays unchanged
                        return
                    }

                    // The first element of the formatter's result becomes the content once the
                    // second element is non-empty.
                    builder.content = result[0]
                    return
                }

                ParsedResultType.GEO -> {
                    val bundle = builder.bundle ?: return
                    // Float.MAX_VALUE marks a missing LAT or LONG; with both present, 52.5 and
                    // 13.4 give "geo:52.5,13.4".
                    val latitude = bundle.getFloat("LAT", Float.MAX_VALUE)
                    val longitude = bundle.getFloat("LONG", Float.MAX_VALUE)
                    if (latitude != Float.MAX_VALUE && longitude != Float.MAX_VALUE) {
                        "geo:$latitude,$longitude"
                    } else {
                        return
                    }
                }
                else -> return
            }
        }
    }

    /**
     * Reads the settings after init has filled them in and uses the logo renderer only when a logo
     * is set; either path returns null for null content or rejected input.
     */
    @Throws(WriterException::class)
    fun generate(): Bitmap? {
        val content = buildParams.content
        val format = buildParams.format
        val color = buildParams.foregroundColor
        val size = buildParams.size
        val logo = buildParams.logo
        return if (null != logo) createQrBitmapWithLogo(content, format, color, size, logo,
                buildParams.logoSize) else createQrBitmap(content, format, color, size)
    }
}
