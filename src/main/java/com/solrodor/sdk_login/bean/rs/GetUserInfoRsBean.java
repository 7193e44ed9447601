/*
 * Reply bean holding a status plus a phone and a name. It has only the implicit no-argument
 * constructor, so every field stays null until its setter runs.
 */
package com.solrodor.sdk_login.bean.rs;

import java.io.Serializable;

public class GetUserInfoRsBean implements Serializable {
    private String status;
    private String phone;
    private String name;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
