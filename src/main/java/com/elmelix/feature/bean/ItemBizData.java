package com.elmelix.feature.bean;

import com.elmelix.db.annotation.Keep;

/**
 * One template's part of the business data in FullBizData.templateDatas.
 */
@Keep
public class ItemBizData {
}
