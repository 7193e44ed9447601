/*
 * Lists each encryptable field with a numeric string code and an encryption type shared by related
 * fields, such as "name" for both toName and fromName. getEncryptBean turns a code back into its
 * constant.
 */
package com.elmelix.common;

import com.elmelix.common.util.StringUtils;

/**
 * 功能描述：加密字段，加密code
 */
public enum EncryptEnum {

    ENCRYPT_101("101", "toName", "name"),
    ENCRYPT_102("102", "toPhone", "phone"),
    ENCRYPT_103("103", "toAddress", "addr"),
    ENCRYPT_104("104", "fromName", "name"),
    ENCRYPT_105("105", "fromPhone", "phone"),
    ENCRYPT_106("106", "fromAddress", "addr"),
    ENCRYPT_107("107", "toOrgName", "org"),
    ENCRYPT_108("108", "fromOrgName", "org");

    private String encryptField;
    private String encryptCode;
    private String encryptionType;

    /**
     * Arguments come code first, unlike the field declaration order, so a new constant passes the
     * code, then the field name, then the type.
     */
    private EncryptEnum(String encryptCode, String encryptField, String encryptionType) {
        this.encryptField = encryptField;
        this.encryptCode = encryptCode;
        this.encryptionType = encryptionType;
    }

    public static EncryptEnum getEncryptBean(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        // Scans all eight constants in order, so "104" returns ENCRYPT_104, and an unknown code
        // such as "109" falls through to null.
        for (EncryptEnum encryptEnum : EncryptEnum.values()) {
            if (code.equals(encryptEnum.encryptCode)) {
                return encryptEnum;
            }
        }
        return null;
    }

    public String getEncryptCode() {
        return encryptCode;
    }

    public String getEncryptField() {
        return encryptField;
    }

    public String getEncryptionType() {
        return encryptionType;
    }
}
