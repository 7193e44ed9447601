/*
 * Generic reply envelope whose data, errmsg, errno and st fields Gson fills from JSON keys of the
 * same names.
 */
package com.evrario.extmse.driver.model;

import com.google.gson.annotations.SerializedName;

public final class MotherResultModel<T> {
    @SerializedName("data")
    private T data;
    @SerializedName("errmsg")
    private String errmsg;
    @SerializedName("errno")
    private final int errno;
    @SerializedName("st")
    private final Long st;

    /**
     * Gson runs this constructor first, so a reply without errno or st keeps -1 and 0, while data
     * and errmsg stay null.
     */
    public MotherResultModel() {
        this.errno = -1;
        this.st = 0L;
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

    public final Long getSt() {
        return this.st;
    }
}
