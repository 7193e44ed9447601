/*
 * Turns one collect/send task model into the grouped tags shown on its list item. Customer,
 * payment, added service, return box and product tags each go into their own list on a fresh
 * TagUIModel. Later steps depend on earlier ones only through the order they append to
 * productList. For a null model every step is skipped, so no tags are added.
 */
package com.evrario.extmse.driver.collectsendtask.view

import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.collectsendtask.common.DeliveryCollectionListHandle
import com.evrario.extmse.driver.collectsendtask.view.CollectSendTaskItemView.TagUIModel
import com.evrario.extmse.driver.collectsendtask.view.CollectSendTaskItemView.TagUIModel.ItemModel as TagItemModel
import com.evrario.extmse.driver.model.deliveryandcollect.AddServiceType
import com.evrario.extmse.driver.model.deliveryandcollect.CollectSendTaskModel
import com.evrario.extmse.driver.model.deliveryandcollect.ExpressType
import com.evrario.extmse.driver.model.deliveryandcollect.PayMethod
import com.evrario.extmse.driver.model.deliveryandcollect.ProductInfo
import app.resources.ResourceUtils

/**
 * The pair acts as a filter switch: first says whether a show-type filter is active, and second
 * names that filter. Only the Delivery and Collection service tags read it.
 */
fun buildTags(model: CollectSendTaskModel?,checkShowType: Pair<Boolean, DeliveryCollectionListHandle.ShowType?>): TagUIModel {
    return TagUIModel().apply {
        // Only MonthPay and Common produce a customer tag; any other pay method, or a null one,
        // adds nothing to customerList.
        if (model?.payMethod == PayMethod.MonthPay) {
            customerList.add(
                TagItemModel(
                    ResourceUtils.getString(R.string.tag_month_pay),
                    background = R.drawable.bg_tag_bleu_de_france
                )
            )
        } else if (model?.payMethod == PayMethod.Common) {
            customerList.add(
                TagItemModel(
                    ResourceUtils.getString(R.string.tag_common_case),
                    background = R.drawable.bg_tag_jungle_green
                )
            )
        }

        model?.run {
            // A payment tag appears only for tasks flagged to receive money. A paid task gets the
            // received tag on the green background; an unpaid one gets the need-to-receive tag on
            // the tomato background.
            if (isReceiveMoneyFlag()) {
                if (isPaySuccess()) {
                    payList.add(
                        TagItemModel(
                            ResourceUtils.getString(R.string.received_money),
                            background = R.drawable.bg_tag_jungle_green
                        )
                    )
                } else {
                    payList.add(
                        TagItemModel(
                            ResourceUtils.getString(R.string.need_receive_money),
                            background = R.drawable.bg_tag_tomato
                        )
                    )
                }
            }
            // Services are sorted ascending by their sort value before tags are added, so the tag
            // order follows that value rather than the model's list order. For example, with the
            // pair (true, DELIVER) and services [Collection, Delivery, Insurance] whose sort
            // values put Insurance first, the list becomes Insurance then Delivery. Collection is
            // skipped because the filter is not RECIPIENT.
            addServiceType?.sortedBy {
                it.sort
            }?.forEach {
                when (it) {
                    AddServiceType.Insurance -> addServiceList.add(
                        TagItemModel(
                            ResourceUtils.getString(R.string.tag_insurance),
                            background = R.drawable.bg_tag_mysin
                        )
                    )
                    // Delivery and collection tags only show up when the list is filtered by the matching show type
                    AddServiceType.Delivery -> if (checkShowType.first && checkShowType.second == DeliveryCollectionListHandle.ShowType.DELIVER) {
                        addServiceList.add(
                            TagItemModel(
                                ResourceUtils.getString(R.string.tag_delivery),
                                background = R.drawable.bg_tag_mysin
                            )
                        )
                    }
                    AddServiceType.Collection->if (checkShowType.first && checkShowType.second == DeliveryCollectionListHandle.ShowType.RECIPIENT) {
                        addServiceList.add(
                            TagItemModel(
                                ResourceUtils.getString(R.string.tag_collection),
                                background = R.drawable.bg_tag_mysin
                            )
                        )
                    }
                    AddServiceType.ReturnOrder -> addServiceList.add(
                        TagItemModel(
                            ResourceUtils.getString(R.string.tag_return),
                            background = R.drawable.bg_tag_mysin
                        )
                    )
                    // Unlike the other service tags, this label is written inline rather than read
                    // through ResourceUtils, and it has its own background drawable.
                    AddServiceType.HelpPay -> addServiceList.add(
                        TagItemModel("代收货款", background = R.drawable.bg_tag_cod)
                    )
                    AddServiceType.InternationalPay -> addServiceList.add(
                        TagItemModel(
                            ResourceUtils.getString(R.string.tag_international_pay),
                            background = R.drawable.bg_tag_mysin
                        )
                    )
                    else -> {
                    }
                }
            }
        }

        model?.run {
            // A return-box task gets its own tag in a separate list, with a background distinct
            // from the other tags.
            if (isReturnBoxFlag()) {
                returnBoxList.add(
                    TagItemModel(
                        ResourceUtils.getString(R.string.tag_return_box),
                        background = R.drawable.bg_s_ff533f_c_10
                    )
                )
            }
        }

        // The six keep-warm and medicine express types share one filled style, and their label
        // comes from the express type's own desc resource.
        model?.expressType?.let { expressType ->
            when (expressType) {
                ExpressType.KeepWarmExpress, ExpressType.KeepWarmOnCar, ExpressType.KeepWarmOnPath, ExpressType.KeepWarmOnTime, ExpressType.MedicineExpress, ExpressType.MedicineZeroGuarantee -> {
                    productList.add(
                        TagItemModel(
                            ResourceUtils.getString(expressType.desc),
                            background = R.drawable.bg_tag_mysin
                        )
                    )
                }
                // Receipt uses the same desc lookup but a custom text color and the hollow
                // background variant.
                ExpressType.Receipt -> {
                    productList.add(
                        TagItemModel(
                            ResourceUtils.getString(expressType.desc),
                            textColor = R.color.color_ffab3f,
                            background = R.drawable.bg_tag_mysin_empty
                        )
                    )
                }
                else -> {}
            }
        }

        // Product-code tags are appended after any express-type tag. A task with both therefore
        // shows the express tag first in productList.
        model?.run {
            productCode?.let { productCode ->
                when (productCode) {
                    ProductInfo.ProductCodeEnum.AnXinDi -> productList.add(
                        TagItemModel(
                            ResourceUtils.getString(R.string.tag_anxindi),
                            background = R.drawable.bg_tag_mysin
                        )
                    )
                    ProductInfo.ProductCodeEnum.JingWenTeKuai -> productList.add(
                        TagItemModel(
                            ResourceUtils.getString(R.string.tag_jingwentekuai),
                            background = R.drawable.bg_tag_mysin
                        )
                    )
                    else -> {
                    }
                }
            }
        }
    }
}
