/*
 * Groups the three maps for a SIM login call: header, body and URL parameters. Each map stays null
 * until set, and the getters return the very map instance stored, so a caller who changes it
 * changes the params object too.
 */
package com.solrodor.sdk_login.bean.re;

import java.util.HashMap;

public class SimLoginParams {
    /**
     * headers : 请求头参数
     * bodys : 请求体参数
     * urlParams : 请求地址参数
     */

    private HashMap<String, String> headers;
    private HashMap<String, String> bodys;
    private HashMap<String, String> urlParams;

    public HashMap<String, String> getBodys() {
        return bodys;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HashMap<String, String> getUrlParams() {
        return urlParams;
    }

    public void setBodys(HashMap<String, String> bodys) {
        this.bodys = bodys;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setUrlParams(HashMap<String, String> urlParams) {
        this.urlParams = urlParams;
    }

}
