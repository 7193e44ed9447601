/*
 * Reports app start, app end and screen switches from activity lifecycle callbacks, once start has
 * registered this object on the application. A count of started but not yet stopped activities
 * sets the app's edges: when a start finds the count at zero, a start log is sent, and when a stop
 * brings it back to zero, a Switch end log is sent. Each resume compares the activity's page name
 * with the last resumed one and logs any switch. Each created FragmentActivity also gets its own
 * back-stack monitor for fragment switches.
 */
package com.evrario.uatu2.monitor

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.helper.Uatu2PageName
import com.evrario.uatu2.model.uelog.Uatu2AppEndLog
import com.evrario.uatu2.model.uelog.Uatu2AppEndType
import com.evrario.uatu2.model.uelog.Uatu2AppStartLog
import com.evrario.uatu2.model.uelog.Uatu2AppStartType
import com.evrario.uatu2.model.uelog.Uatu2PageSwitchLog

internal object Uatu2AppLifeMonitor : Application.ActivityLifecycleCallbacks {

    /**
     * Stays true only until the first start log, so the first start in the process logs New and
     * every later return from zero logs Recover.
     */
    private var isLaunch = true
    /**
     * Example: A starts (0→1, start logged), B starts (1→2), A stops (2→1, no end log), B stops
     * (1→0, end logged).
     */
    private var activityCount = 0
    private var currentActivityId: String = ""

    /**
     * The name is the activity's localClassName, with "^" and the annotation page name appended
     * when that name is non-empty.
     */
    private fun logName(activity: Activity) =
            Uatu2PageName.getUatu2PageName(activity::class.java.annotations).let { id ->
                if (id.isEmpty()) activity.localClassName else activity.localClassName + "^" + id
            }

    /**
     * Activities that are not FragmentActivity fail the cast; the catch swallows the error, so
     * they get no fragment tracking.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = try {
        Uatu2FragBackStackMonitor(activity as FragmentActivity).also {
            activity.supportFragmentManager.removeOnBackStackChangedListener(it)
            activity.supportFragmentManager.addOnBackStackChangedListener(it)
        }
        Unit
    } catch (e: Exception) {
    }

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        // The first resume only records the name, and resuming the same page again logs nothing.
        if (currentActivityId.isNotEmpty() && currentActivityId != logName(activity)) {
            Uatu2.log(Uatu2PageSwitchLog(currentActivityId, logName(activity)))
        }
        currentActivityId = logName(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityStarted(activity: Activity) {
        if (activityCount == 0) {
            if (isLaunch) {
                Uatu2.log(Uatu2AppStartLog(Uatu2AppStartType.New))
                isLaunch = false
            } else {
                Uatu2.log(Uatu2AppStartLog(Uatu2AppStartType.Recover))
            }
        }
        activityCount += 1
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount -= 1
        if (activityCount == 0) {
            Uatu2.log(Uatu2AppEndLog(Uatu2AppEndType.Switch))
        }
    }

    /**
     * Unregistering first means a repeated start call leaves a single registration; it returns
     * this so calls can be chained.
     */
    fun start(application: Application): Uatu2AppLifeMonitor {
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        return this
    }
}
