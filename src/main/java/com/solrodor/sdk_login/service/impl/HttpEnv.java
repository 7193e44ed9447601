/*
 * Names three environments: DEV, SIT and PRODUCT.
 */
package com.solrodor.sdk_login.service.impl;

public enum HttpEnv {

    DEV,
    SIT,
    PRODUCT

}
