/*
 * Task status enum whose three constants map to the codes 1000, 2000 and 9000, both when Gson
 * reads JSON and when convertStatus is called.
 */
package com.evrario.extmse.driver.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

enum class NewMsgExtExtraTaskStatus(code: String) : Serializable{

    /**
     * Gson matches the JSON string against these names to pick the constant.
     */
    @SerializedName("1000")
    NotSent("1000"), @SerializedName("2000")
    HasSent("2000"), @SerializedName("9000")
    Finished("9000");

    companion object {
        /**
         * Compares the exact code string, so any other input, such as "5000" or " 2000", falls
         * back to NotSent instead of failing.
         */
        fun convertStatus(value: String): NewMsgExtExtraTaskStatus {
            return when(value){
                "1000" -> NewMsgExtExtraTaskStatus.NotSent
                "2000" -> NewMsgExtExtraTaskStatus.HasSent
                "9000" -> NewMsgExtExtraTaskStatus.Finished
                else -> NewMsgExtExtraTaskStatus.NotSent
            }
        }
    }
}
