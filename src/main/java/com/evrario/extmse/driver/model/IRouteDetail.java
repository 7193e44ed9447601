/*
 * One-method contract for a receiver that is handed a RouteDetailModel.
 */
package com.evrario.extmse.driver.model;

public interface IRouteDetail {
    void setData(RouteDetailModel routeDetailModel);
}
