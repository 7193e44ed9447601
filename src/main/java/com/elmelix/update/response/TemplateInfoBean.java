package com.elmelix.update.response;

/**
 * One entry of a template update reply: the template's code and its newest version.
 */
public class TemplateInfoBean {
    public String templateCode;
    public String templateVersion;
}
