/*
 * Receives the "error_task" string list; with no setter only Gson fills it, and it stays null if
 * the key is absent.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class GainTaskResultModel {
    @SerializedName("error_task")
    private ArrayList<String> errorTask;

    public final ArrayList<String> getErrorTask() {
        return errorTask;
    }
}
