/*
 * Common base for log payloads, holding an optional passuid.
 */
package com.evrario.lib_android_uatu.model

open class UatuLogReportBaseExtModel (val passuid:String?=null)
