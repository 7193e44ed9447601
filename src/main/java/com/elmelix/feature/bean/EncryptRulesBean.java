/*
 * Plain holder for one encryption rule. It has the same seven fields as the EncryptRulesInfo
 * database row but no id and no column annotations, so values are copied across field by field.
 */
package com.elmelix.feature.bean;

public class EncryptRulesBean {

    private String encryptVersion;
    private String dimensionName;
    private String dimensionCode;
    private String contentCode;
    /**
     * A single String; any split into EncryptEnum codes such as "101" happens outside this class.
     */
    private String encryptCodes;
    private String issueCityCodes;
    /**
     * The only primitive field, so it reads 0 when never set instead of null.
     */
    private int issueRange;

    public String getEncryptVersion() {
        return encryptVersion;
    }

    public void setEncryptVersion(String encryptVersion) {
        this.encryptVersion = encryptVersion;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public String getDimensionCode() {
        return dimensionCode;
    }

    public void setDimensionCode(String dimensionCode) {
        this.dimensionCode = dimensionCode;
    }

    public String getContentCode() {
        return contentCode;
    }

    public void setContentCode(String contentCode) {
        this.contentCode = contentCode;
    }

    public String getEncryptCodes() {
        return encryptCodes;
    }

    public void setEncryptCodes(String encryptCodes) {
        this.encryptCodes = encryptCodes;
    }

    public String getIssueCityCodes() {
        return issueCityCodes;
    }

    public void setIssueCityCodes(String issueCityCodes) {
        this.issueCityCodes = issueCityCodes;
    }

    public int getIssueRange() {
        return issueRange;
    }

    public void setIssueRange(int issueRange) {
        this.issueRange = issueRange;
    }

}
