/*
 * Holds no data; only its type sets it apart from a HistoryDetailModel.
 */
package com.evrario.extmse.driver.model;

public final class HistoryDetailFooterModel extends HistoryDetailModel {
}
