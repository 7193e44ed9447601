/*
 * Describes one network request: its host and path, URL and form parameters, a JSON body, and
 * optionally files and headers.
 */
package com.evrario.network.params;

import com.evrario.network2.params.Header;
import com.evrario.network2.params.HeaderSource;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * 网络请求参数：请求地址、URL 参数、表单参数、文件参数、JSON 内容与请求头。
 */
public interface RequestParams {

    String getHost();

    String getPath();

    Map<String, String> getFormParams();

    Map<String, String> getUrlParams();

    default Map<String, File> getFileParams() {
        return Collections.emptyMap();
    }

    String getJsonParams();

    /**
     * A new HeaderSource is built on each call and holds an empty map.
     */
    default Header getHeaders() {
        return new HeaderSource();
    }
}
