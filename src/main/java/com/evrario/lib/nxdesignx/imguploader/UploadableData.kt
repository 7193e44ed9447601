package com.evrario.lib.nxdesignx.imguploader

/**
 * Used as a map key while its upload runs. Equality and hash are the instance's own, so updating
 * the mutable path or progress does not lose the entry.
 */
class UploadableData (var absolutePath: String?, var progress: Int)
