/*
 * Gson-mapped holder for one route's detail response, bundling the truck, basic info, load and
 * unload sub-order lists, exception entries, sign-in images and material recovery data, each read
 * from its snake_case key.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every property is nullable with a null default, so a key absent from the JSON leaves null, and
 * callers must null-check each field, including the lists, before use.
 */
data class RouteDetailModel(
    @SerializedName("truck")
    var truck: TruckModel? = null,
    @SerializedName("basic_detail")
    var basicInfo: RouteDetailBasicInfo? = null,
    @SerializedName("load_order_list")
    var loadOrderList: ArrayList<SubOrderItemModel>? = null,
    @SerializedName("unload_order_list")
    var unloadOrderList: ArrayList<SubOrderItemModel>? = null,
    @SerializedName("exception_info")
    var exceptionInfo: ArrayList<AbnormalItemModel>? = null,
    @SerializedName("order_sign_in_imgs")
    var imgs: ArrayList<SignInImageModel>? = null,
    @SerializedName("material_recovery")
    var materialRecovery: MaterialRecovery? = null
)
