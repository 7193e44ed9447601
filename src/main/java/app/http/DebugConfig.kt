package app.http

import android.content.pm.ApplicationInfo
import app.base.BaseApplication

/**
 * Debug switch of the HTTP stack: on in a debuggable build of the app.
 */
object DebugConfig {
    fun isDebug(): Boolean = BaseApplication.hasInstance() &&
            BaseApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
