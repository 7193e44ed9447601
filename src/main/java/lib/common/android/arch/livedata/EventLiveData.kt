package lib.common.android.arch.livedata

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData of one-off events: each value sent reaches observers once, and an observer that
 * starts observing later does not get an event that was already handled.
 */
class EventLiveData<T> : LiveData<T>() {
    private val pending = AtomicBoolean(false)

    fun send(value: T) {
        pending.set(true)
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }
}
