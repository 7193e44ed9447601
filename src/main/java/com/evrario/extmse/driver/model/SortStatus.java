package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON codes step by 1000, except DeliveryPartly at 2500 between Arrived and Finish.
 */
public enum SortStatus implements Serializable {
    @SerializedName("1000")
    Started,
    @SerializedName("2000")
    Arrived,
    @SerializedName("2500")
    DeliveryPartly,
    @SerializedName("3000")
    Finish
}
