/*
 * Describes a request by its host, path, URL parameters and form parameters, with DefaultImpls
 * supplying empty values for all four.
 */
package com.evrario.lib.support.websdk.params;

import java.util.Map;

import kotlin.Metadata;
import kotlin.collections.MapsKt;

@Metadata
public interface IRequestParams {

    /**
     * Each static fallback ignores the params instance it is given and returns an empty string
     * (host, path) or an empty map (URL and form parameters).
     */
    @Metadata
    final class DefaultImpls {
        public static String getPath(IRequestParams iRequestParams) {
            return "";
        }

        public static Map<String, String> getUrlParams(IRequestParams iRequestParams) {
            return MapsKt.emptyMap();
        }

        public static Map<String, String> getFormParams(IRequestParams iRequestParams) {
            return MapsKt.emptyMap();
        }

        public static String getHost(IRequestParams iRequestParams) {
            return "";
        }
    }

    Map<String, String> getFormParams();

    String getHost();

    String getPath();

    Map<String, String> getUrlParams();
}
