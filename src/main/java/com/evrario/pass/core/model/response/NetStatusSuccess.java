/*
 * Shared success NetStatus: the private constructor passes null to NetStatus, and INSTANCE is the
 * only object this class creates.
 */
package com.evrario.pass.core.model.response;

import kotlin.Metadata;

@Metadata
public final class NetStatusSuccess extends NetStatus {
    public static final NetStatusSuccess INSTANCE = new NetStatusSuccess();

    private NetStatusSuccess() {
        super(null);
    }
}
