/*
 * Holds an encryption configuration: a hit order and hit type, alongside lists of encryption rules
 * and no-encryption settings.
 */
package com.elmelix.feature.bean;

import java.util.List;

public class EncryptBean {

    private String hitOrder;
    /**
     * Defaults to 0 when never set.
     */
    private int hitType;
    /**
     * Neither list is initialised, so both stay null until set, and code that iterates them must
     * check for null.
     */
    private List<EncryptRulesBean> encryptRules;
    private List<NotEncryptConfigBean> notEncryptConfig;

    public String getHitOrder() {
        return hitOrder;
    }

    public void setHitOrder(String hitOrder) {
        this.hitOrder = hitOrder;
    }

    public int getHitType() {
        return hitType;
    }

    public void setHitType(int hitType) {
        this.hitType = hitType;
    }

    public List<EncryptRulesBean> getEncryptRules() {
        return encryptRules;
    }

    public void setEncryptRules(List<EncryptRulesBean> encryptRules) {
        this.encryptRules = encryptRules;
    }

    public List<NotEncryptConfigBean> getNotEncryptConfig() {
        return notEncryptConfig;
    }

    public void setNotEncryptConfig(List<NotEncryptConfigBean> notEncryptConfig) {
        this.notEncryptConfig = notEncryptConfig;
    }

}
