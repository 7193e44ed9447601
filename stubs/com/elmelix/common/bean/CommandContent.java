// Stand-in for the cloud-print client's command bean (com.elmelix.common.bean), an outside library
// that no registry serves: one printer command as the service's JSON gives it.
package com.elmelix.common.bean;

public class CommandContent {
    public String content;
}
