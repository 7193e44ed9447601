/*
 * Base for serialisable open-API requests. Subclasses supply a type, an argument check and a
 * supported version, while toBundle writes the type and the transaction id into a Bundle.
 */
package com.solrodor.sfim.openapi2.core.base;

import android.os.Bundle;

import com.solrodor.fs.auth.bean.StatusCode;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {
    /**
     * These key strings match the ones BaseResp uses for the command type and the transaction.
     */
    private static final String FS_COMMAND_TYPE = "fs_open_api_command_type";
    private static final String FS_BASEREQ_TRANSACTION = "fs_open_api_basereq_transaction";

    public String transaction;

    public abstract int getType();

    public abstract StatusCode checkArgs();

    public abstract float getSupportVersion();
    public void toBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.putInt(FS_COMMAND_TYPE, getType());
            bundle.putString(FS_BASEREQ_TRANSACTION, transaction);
        }
    }
}
