/*
 * Holds a project's nullable id, code and name, mapped from JSON by Gson and Serializable.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProjectModel(
    @SerializedName("project_id")
    val projectId: String?,
    @SerializedName("project_code")
    val projectCode: String?,
    @SerializedName("project_name")
    val projectName: String?
) : Serializable
