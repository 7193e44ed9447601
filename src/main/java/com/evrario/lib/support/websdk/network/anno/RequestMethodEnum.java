/*
 * HTTP methods a RequestMethod annotation can choose, with POST as its default.
 */
package com.evrario.lib.support.websdk.network.anno;

public enum RequestMethodEnum {
    POST, GET
}
