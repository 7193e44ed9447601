/*
 * A Handler bound to the Looper passed in, adding no behavior.
 */
package com.evrario.extmse.driver.home.tasklist;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {
    MainHandler(Looper looper) {
        super(looper);
    }
}
