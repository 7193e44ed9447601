/*
 * Base for serialisable open-API responses that round-trip through a Bundle. toBundle writes the
 * subclass type, error code, error string and transaction, and fromBundle reads them back,
 * collapsing the command type into a coarser response type.
 */
package com.solrodor.sfim.openapi2.core.base;

import android.os.Bundle;

import lib.openapi.log.Logger;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {
    private static final String FSAPI_COMMAND_TYPE = "fs_open_api_command_type";
    private static final String FSAPI_BASERESP_ERROR_CODE = "fs_open_api_baseresp_errcode";
    private static final String FSAPI_BASERESP_ERRSTR = "fs_open_api__baseresp_errstr";
    private static final String FSAPI_BASERESP_STRANSACTION = "fs_open_api_basereq_transaction";

    public int errorCode;
    public String errStr;
    public String transaction;
    public int type;

    public abstract int getType();

    /**
     * Writes getType() rather than the type field, so a value that fromBundle stored is not
     * written back out.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt(FSAPI_COMMAND_TYPE, getType());
        bundle.putInt(FSAPI_BASERESP_ERROR_CODE, errorCode);
        bundle.putString(FSAPI_BASERESP_ERRSTR, errStr);
        bundle.putString(FSAPI_BASERESP_STRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        // Missing keys read as 0 for the error code and as null for the strings.
        errorCode = bundle.getInt(FSAPI_BASERESP_ERROR_CODE);
        errStr = bundle.getString(FSAPI_BASERESP_ERRSTR);
        transaction = bundle.getString(FSAPI_BASERESP_STRANSACTION);
        // 将命令类型归并为响应类型
        switch (bundle.getInt(FSAPI_COMMAND_TYPE, -1)) {
            // For example, 1003 becomes 1001 and 1007 becomes 1002, while a bundle without the key
            // reads -1 and lands in the default branch.
            case 1001:
            case 1002:
            case 1003:
            case 1005:
                type = 1001;
                break;
            case 1007:
                type = 1002;
                break;
            default:
                Logger.error("BaseResp", "unknown type");
                type = -1;
        }
    }

    /**
     * check参数
     * @return 参数是否合法
     */
    public abstract boolean checkArgs();
}
