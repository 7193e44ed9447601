/*
 * Empty base type; its subclasses differ from it only by class.
 */
package com.evrario.extmse.driver.model;

public class HistoryDetailModel {
}
