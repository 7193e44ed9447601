package com.evrario.lib.nxdesignx.imguploader

/**
 * Used as a map key. Equality and hash cover both path and progress, and both fields are mutable.
 */
data class UploadableData (var absolutePath: String?, var progress: Int)
