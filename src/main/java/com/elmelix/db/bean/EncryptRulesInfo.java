/*
 * Database row for one encryption rule, carrying the same seven values as EncryptRulesBean plus a
 * row id. Each field maps to a named column, and indexInDb fixes column positions 0 to 7 in
 * declaration order. The class has only getters and setters, so callers copy values between bean
 * and row field by field.
 */
package com.elmelix.db.bean;

import com.elmelix.db.annotation.Column;
import com.elmelix.db.annotation.Id;
import com.elmelix.db.annotation.Keep;
import com.elmelix.db.annotation.NotNull;
import com.elmelix.db.annotation.Unique;

@Keep
public class EncryptRulesInfo {

    /**
     * Starts at -1 and changes only through setId.
     */
    @Column(nameInDb = "_id", indexInDb = 0)
    @Id
    private long id = -1;

    /**
     * Declared not-null and unique, the only such constraints in this class apart from the id.
     */
    @Column(nameInDb = "contentCode", indexInDb = 1)
    @NotNull
    @Unique
    private String contentCode;

    @Column(nameInDb = "dimensionCode", indexInDb = 2)
    private String dimensionCode;

    @Column(nameInDb = "dimensionName", indexInDb = 3)
    private String dimensionName;

    @Column(nameInDb = "encryptCodes", indexInDb = 4)
    private String encryptCodes;

    /**
     * A plain int, so a row built without setIssueRange holds 0 rather than null.
     */
    @Column(nameInDb = "issueRange", indexInDb = 5)
    private int issueRange;

    @Column(nameInDb = "issueCityCodes", indexInDb = 6)
    private String issueCityCodes;

    /**
     * Stored as text, like every other column except id and issueRange.
     */
    @Column(nameInDb = "encryptVersion", indexInDb = 7)
    private String encryptVersion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContentCode() {
        return contentCode;
    }

    public void setContentCode(String contentCode) {
        this.contentCode = contentCode;
    }

    public String getDimensionCode() {
        return dimensionCode;
    }

    public void setDimensionCode(String dimensionCode) {
        this.dimensionCode = dimensionCode;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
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

    public String getEncryptVersion() {
        return encryptVersion;
    }

    public void setEncryptVersion(String encryptVersion) {
        this.encryptVersion = encryptVersion;
    }

}
