package com.solrodor.sdk_login.service.impl.linstener;

import com.solrodor.sdk_login.bean.rs.FengshengLoginRsBean;

/**
 * Told how a FengSheng (丰声) authorised login ended.
 */
public interface CasLoginByFSUIListener {
    void onFSLoginSuccess(FengshengLoginRsBean result);

    void onFSLoginFailed(FengshengLoginRsBean result);
}
