/*
 * Public-field holder for complete business data: the per-item template list plus printer,
 * command, system-code and encryption-flag strings.
 */
package com.elmelix.feature.bean;

import com.elmelix.db.annotation.Keep;

import java.util.List;

/**
 * 功能描述：完整的业务数据
 */
@Keep
public class FullBizData {
    public List<ItemBizData> templateDatas;
    //打印机类型
    public String printerType;
    public String commandType;
    public String commonDataBean;
    //系統代碼
    public String sysCode;
    public String encryptFlag;
}
