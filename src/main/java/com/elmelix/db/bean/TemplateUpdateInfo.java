/*
 * Database row that tracks one template by code, with its version, its content and a state of
 * either STATE_UPDATED or STATE_NEED_UPDATED. obtainFromAsset stores content already in hand and
 * marks the row updated. obtainFromUpdateInfo records a code and version from an update response,
 * leaves the content empty and marks the row as needing an update. Both factories stamp the
 * current system code from SystemCodeProvider.
 */
package com.elmelix.db.bean;

import com.elmelix.db.annotation.Column;
import com.elmelix.db.annotation.Id;
import com.elmelix.db.annotation.Keep;
import com.elmelix.db.annotation.NotNull;
import com.elmelix.db.annotation.Unique;
import com.elmelix.update.response.TemplateInfoBean;

import lib.template.SystemCodeProvider;

@Keep
public class TemplateUpdateInfo {

    /**
     * 已从asset目录加载的模板
     */
    public static final int STATE_UPDATED = 1;
    /**
     * 需要更新的模板
     */
    public static final int STATE_NEED_UPDATED = 2;

    @Column(nameInDb = "_id", indexInDb = 0)
    @Id
    private long id = -1;

    /**
     * Marked not-null and unique, and both factories fill it from their input.
     */
    @Column(nameInDb = "templateCode", indexInDb = 1)
    @NotNull
    @Unique
    private String templateCode;

    @Column(nameInDb = "templateVersion", indexInDb = 2)
    private String templateVersion;

    @Column(nameInDb = "content", indexInDb = 3)
    private String content;

    /**
     * Holds STATE_UPDATED or STATE_NEED_UPDATED when a factory builds the row; the plain
     * constructor leaves 0, which matches neither constant.
     */
    @Column(nameInDb = "state", indexInDb = 4)
    private int state;

    @Column(nameInDb = "systemCode", indexInDb = 5)
    private String systemCode;

    /**
     * Neither factory sets extra or templateType, so both stay null unless assigned through their
     * setters.
     */
    @Column(nameInDb = "extra", indexInDb = 6)
    private String extra;

    @Column(nameInDb = "templateType", indexInDb = 7)
    private String templateType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    public void setTemplateVersion(String templateVersion) {
        this.templateVersion = templateVersion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    /**
     * 由asset中的模板内容创建，自动设置systemCode。
     */
    public static TemplateUpdateInfo obtainFromAsset(String templateCode, String content) {
        TemplateUpdateInfo templateData = new TemplateUpdateInfo();
        // Read at creation time, so the row keeps the system code that was current when it was
        // built.
        templateData.setSystemCode(SystemCodeProvider.getSystemCode());
        templateData.setTemplateCode(templateCode);
        templateData.setContent(content);
        // No version is set here, so rows built from an asset keep a null templateVersion.
        templateData.setState(STATE_UPDATED);

        return templateData;
    }

    /**
     * 由更新信息创建待更新的模板，自动设置systemCode。
     */
    public static TemplateUpdateInfo obtainFromUpdateInfo(TemplateInfoBean item) {
        TemplateUpdateInfo templateData = new TemplateUpdateInfo();
        templateData.setSystemCode(SystemCodeProvider.getSystemCode());
        templateData.setTemplateCode(item.templateCode);
        templateData.setTemplateVersion(item.templateVersion);
        // Empty rather than null content, together with STATE_NEED_UPDATED, marks a row whose body
        // has not been filled in yet.
        templateData.setContent("");
        templateData.setState(TemplateUpdateInfo.STATE_NEED_UPDATED);

        return templateData;
    }

}
