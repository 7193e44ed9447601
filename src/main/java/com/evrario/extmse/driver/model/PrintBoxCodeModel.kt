/*
 * Describes one box-code print job as mapped from JSON: the dimension and waybill ids, the print
 * settings, the project, the sort-line items and the print type.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The PrintType.Default default applies only when Kotlin code calls this constructor; Gson builds
 * instances without it, so a missing key leaves printType null.
 */
data class PrintBoxCodeModel(
    @SerializedName("dimension_id")
    val dimensionId: String?,
    @SerializedName("waybill_id")
    val waybillId: String?,
    @SerializedName("configure")
    val printConfigure: PrintConfig?,
    @SerializedName("project")
    val project: ProjectModel?,
    @SerializedName("sort_list")
    val sortList: ArrayList<LineSortItemModel>?,
    @SerializedName("print_box_code_type")
    val printType: PrintType? = PrintType.Default
) : Serializable
