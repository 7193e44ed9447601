/*
 * Throttles polling callbacks by passing a tick to onIntervalElapsed only when at least
 * intervalMillis has passed since the last passed tick.
 */
package com.evrario.extmse.driver.location;

import android.util.Log;

import com.solrodor.polling.PollingListener;

/* Forwards a polling tick only once the interval has elapsed since the last forwarded tick. */
public abstract class PollingIntervalListener implements PollingListener {
    long intervalMillis;
    /**
     * Starts at 0, so the first tick passes for any realistic interval.
     */
    long lastTriggerMillis;

    public abstract void onIntervalElapsed(int code, String msg, long elapsedMillis);

    public PollingIntervalListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public final void onPolling(int code, String msg) {
        long currentTimeMillis = System.currentTimeMillis();
        long last = this.lastTriggerMillis;
        // With an interval of 5000, a last tick at 10000 and a new tick at 14000, the gap is 4000
        // and the tick is dropped; a tick at 15000 passes with 5000 elapsed.
        if (currentTimeMillis - last < this.intervalMillis) {
            return;
        }
        onIntervalElapsed(code, msg, currentTimeMillis - last);
        StringBuilder sb = new StringBuilder();
        sb.append("SimpleOnPollingListener mIntervalMillis --> ");
        sb.append(this.intervalMillis / 1000);
        sb.append(" time --> ");
        // lastTriggerMillis is not yet updated, so this logs the same elapsed time, truncated to
        // whole seconds.
        sb.append((currentTimeMillis - this.lastTriggerMillis) / 1000);
        Log.e("TAG", sb.toString());
        this.lastTriggerMillis = currentTimeMillis;
    }
}
