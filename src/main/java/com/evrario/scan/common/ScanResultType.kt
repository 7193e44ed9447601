package com.evrario.scan.common

/**
 * What a scan hands back to the caller: the decoded (or typed-in) code, or a failed scan.
 */
sealed class ScanResultType {
    class ScanSuccess(val code: String) : ScanResultType()

    class ScanError(val message: String? = null) : ScanResultType()
}
