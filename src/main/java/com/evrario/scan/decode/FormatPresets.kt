/*
 * Maps a mode name to the zxing barcode formats the decoder should try: the common 1D codes plus
 * QR and Data Matrix, the 1D codes only, or QR only.
 */
package com.evrario.scan.decode

import com.google.zxing.BarcodeFormat

/**
 * Named sets of barcode formats for the decoder; an unknown name gives null, which decodes every
 * format.
 */
object FormatPresets {
    private val presets = mapOf(
        "COMMON_MODE" to listOf(
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX
        ),
        "ONE_D_MODE" to listOf(
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF
        ),
        "QR_CODE_MODE" to listOf(BarcodeFormat.QR_CODE)
    )

    /**
     * The lookup is exact and case-sensitive, so a name such as "qr_code_mode" returns null.
     */
    fun presetFormats(mode: String): Collection<BarcodeFormat>? = presets[mode]
}
