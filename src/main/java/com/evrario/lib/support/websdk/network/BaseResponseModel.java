/*
 * Generic Gson-mapped response holding errno, a typed data payload and errmsg.
 */
package com.evrario.lib.support.websdk.network;

import com.google.gson.annotations.SerializedName;

public final class BaseResponseModel<T> implements IModel {
    @SerializedName("errno")
    private final int errno;

    @SerializedName("data")
    private T data;

    @SerializedName("errmsg")
    private String errmsg;

    public BaseResponseModel() {
        // Gson calls this no-argument constructor, so a response that lacks errno reads as -1.
        errno = -1;
    }

    public final T getData() {
        return this.data;
    }

    public final String getErrmsg() {
        return this.errmsg;
    }

    public final int getErrno() {
        return this.errno;
    }
}
