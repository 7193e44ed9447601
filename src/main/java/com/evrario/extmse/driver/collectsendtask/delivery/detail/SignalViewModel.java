/*
 * Provides a signal with no payload, held in a ViewModel. emit() sends Unit.INSTANCE through an
 * EventLiveData, and observers of getSignal() learn only that an emission happened.
 */
package com.evrario.extmse.driver.collectsendtask.delivery.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Unit;

import lib.common.android.arch.livedata.EventLiveData;

public final class SignalViewModel extends ViewModel {
    private final EventLiveData<Unit> signal = new EventLiveData<>();

    /**
     * Returned as LiveData, so callers observe through this type and send only through emit().
     */
    public final LiveData<Unit> getSignal() {
        return this.signal;
    }

    public final void emit() {
        this.signal.send(Unit.INSTANCE);
    }
}
