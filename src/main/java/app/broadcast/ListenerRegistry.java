/*
 * Keeps a set of state listeners and a broadcast receiver whose registration follows them.
 * setListening stores a flag, and updateReceiver registers an EventReceiver for the stored filter
 * when the flag is set or listeners exist, and unregisters it once both are gone. Broadcasts then
 * flow through EventReceiver into the subclass's handleBroadcast, and notifyListeners passes a
 * state to every listener.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.play.core.internal.a_2;

import java.util.HashSet;
import java.util.Set;

public abstract class ListenerRegistry<StateT> {
    private final Context context;
    protected final a_2 dispatcher;
    protected final Set<StateListener<StateT>> listeners = new HashSet<>();
    private final IntentFilter intentFilter;
    private EventReceiver receiver = null;
    private volatile boolean listening = false;

    protected ListenerRegistry(a_2 dispatcher, IntentFilter intentFilter, Context applicationContext) {
        this.dispatcher = dispatcher;
        this.intentFilter = intentFilter;
        this.context = com.google.android.play.core.splitinstall.c_2.a(applicationContext);
    }

    private void updateReceiver() {
        if ((this.listening || !this.listeners.isEmpty()) && this.receiver == null) {
            this.receiver = new EventReceiver(this);
            this.context.registerReceiver(this.receiver, this.intentFilter);
        } else if (!this.listening && this.listeners.isEmpty() && this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    protected abstract void handleBroadcast(Context context, Intent intent);

    public final synchronized void notifyListeners(StateT state) {
        // Iterates over a copy so that a listener adding or removing listeners during its callback
        // cannot cause a ConcurrentModificationException. The reentrant lock lets such a callback
        // do this on the same thread.
        for (StateListener<StateT> stateListener : new HashSet<>(this.listeners)) {
            stateListener.onStateChanged(state);
        }
    }

    public final synchronized void setListening(boolean listening) {
        this.listening = listening;
        updateReceiver();
    }

    public final synchronized boolean isReceiverRegistered() {
        return this.receiver != null;
    }
}
