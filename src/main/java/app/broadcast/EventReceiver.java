/*
 * Adapts a ListenerRegistry to the Android broadcast callback: each intent delivered to onReceive
 * is passed, with its context, straight to the registry's handleBroadcast.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class EventReceiver extends BroadcastReceiver {
    final ListenerRegistry registry;

    EventReceiver(ListenerRegistry listenerRegistry) {
        this.registry = listenerRegistry;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        this.registry.handleBroadcast(context, intent);
    }
}
