/*
 * Defines the in-transit exception reasons, each fixed to a string code; the codes run "1" to "9"
 * in declaration order, so Vehicle is "1" and CustomerRequest is "9".
 */
package com.evrario.extmse.driver.home.intransitexception;

import kotlin.Metadata;

@Metadata
public enum AbnormalReason {
    Vehicle("1"),  //车辆故障
    Traffic("2"),  //路面异常
    Goods("3"),    //货物损坏
    Other("4"),    //其他
    BackStation("5"),
    Finish("6"),
    AbnormalWeather("7"), //异常天气
    AbnormalAccident("8"),  //异常事故
    CustomerRequest("9"),  //客户需求
    ;
    private final String value;
    private AbnormalReason(String position){
        this.value = position;
    }
    public final String getValue() {
        return value;
    }
}
