package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

/**
 * Result of a FengSheng (丰声) authorised login: the ticket reply's success flag, the FengSheng
 * answer code and data, and the SDK status (a LoginResTypeEnum name).
 */
public class FengshengLoginRsBean implements Serializable {
    private boolean success;
    private int fsErrorCode;
    private String fsData;
    private String status;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setFsErrorCode(int fsErrorCode) {
        this.fsErrorCode = fsErrorCode;
    }

    public void setFsData(String fsData) {
        this.fsData = fsData;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
