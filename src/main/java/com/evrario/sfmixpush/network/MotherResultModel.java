/*
 * Response envelope that Gson binds through the SerializedName keys, wrapping a generic data
 * payload with errmsg, errno and st fields.
 */
package com.evrario.sfmixpush.network;

import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;

@Metadata
public final class MotherResultModel<T> {
    @SerializedName("data")
    private T data;
    @SerializedName("errmsg")
    private String errmsg;
    /**
     * errno starts at -1 and st at 0, while data and errmsg start as null.
     */
    @SerializedName("errno")
    private final int errno = -1;
    @SerializedName("st")
    private final Long st = 0L;

    public final T getData() {
        return this.data;
    }

    public final String getErrmsg() {
        return this.errmsg;
    }

    public final int getErrno() {
        return this.errno;
    }

    public final Long getSt() {
        return this.st;
    }
}
