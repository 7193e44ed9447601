/*
 * Wraps the list Gson reads from the "addressList" key; the getter hands back the stored reference
 * itself, so changes made by callers are seen by every holder.
 */
package com.evrario.extmse.driver.model.deliveryandcollect;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import kotlin.Metadata;

@Metadata
public final class AddressListModel {
    @SerializedName("addressList")
    private final ArrayList<AddressItemModel> addressList;

    public AddressListModel(ArrayList<AddressItemModel> addressList) {
        this.addressList = addressList;
    }

    public final ArrayList<AddressItemModel> getAddressList() {
        return addressList;
    }
}
