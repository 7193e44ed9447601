/*
 * Constants for network calls, a client log report path and a key value, exposed through a single
 * INSTANCE with a private constructor.
 */
package com.evrario.lib_android_uatu.network;

import kotlin.Metadata;

@Metadata
public final class UatuNetAPIs {

    public static final String REPROT_LOG_FILE = "/lg/client";

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final UatuNetAPIs INSTANCE = new UatuNetAPIs();

    private UatuNetAPIs() {
    }
}
