/*
 * Keeps an app-wide singleton and runs keyed callbacks each time the app comes to the foreground.
 * onCreate stores the instance. Only in the main process does it also register the lifecycle
 * callbacks and call onMainProcessCreate. When the started-activity count goes from 0 to 1,
 * onForeground is called, which posts a snapshot of the callback list to the handler. When the
 * count goes from 1 to 0, onBackground is called.
 */
package app.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Process
import androidx.multidex.MultiDex

abstract class BaseApplication : Application() {
	/** 前台回调 */
	private val callbacks = ArrayList<Pair<String, () -> Unit>>()
	/**
	 * Counts activities that are started but not yet stopped. If A starts, then B starts, then A
	 * stops, the count goes 1, 2, 1, so no background step runs.
	 */
	var activityCount = 0
		private set

	protected open val lifecycleCallbacks: ActivityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
		override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

		override fun onActivityStarted(activity: Activity) {
			if (activityCount == 0) {
				onForeground()
			}
			++activityCount
		}

		override fun onActivityResumed(activity: Activity) = Unit
		override fun onActivityPaused(activity: Activity) = Unit

		override fun onActivityStopped(activity: Activity) {
			--activityCount
			if (activityCount == 0) {
				onBackground()
			}
		}

		override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
		override fun onActivityDestroyed(activity: Activity) = Unit
	}
	private val handler = object: Handler() {}

	companion object {
		lateinit var instance: BaseApplication
			private set

		fun hasInstance() = ::instance.isInitialized

		/** The application under the other names its callers use. */
		val context: Context get() = instance
		/**
		 * JvmName avoids a JVM signature clash with the getters generated for the instance and
		 * context properties.
		 */
		@JvmName("instanceOf") fun getInstance() = instance
		@JvmName("contextOf") fun getContext(): Context = instance
		fun contextProvider(): Context = instance
	}

	override fun attachBaseContext(base: Context) {
		super.attachBaseContext(base)
		// Runs before onCreate so that classes in secondary dex files can load.
		MultiDex.install(this)
	}

	override fun onCreate() {
		super.onCreate()
		instance = this
		if (isMainProcess()) {
			registerActivityLifecycleCallbacks(lifecycleCallbacks)
			onMainProcessCreate()
		}
	}
	open fun onForeground() = dispatchForegroundCallbacks()

	@Synchronized
	fun dispatchForegroundCallbacks() {
		handler.post {
			// Copies the list under the lock, so callbacks run without holding it and do not see
			// entries added during the loop.
			synchronized(this@BaseApplication) { callbacks.toList() }.forEach {
				it.second()
			}
		}
	}

	/**
	 * Adds the pair and returns true only when no entry has the same key. A duplicate key returns
	 * false and keeps the earlier callback.
	 */
	@Synchronized
	fun addFrontCallback(frontCallback: Pair<String, () -> Unit>) =
		callbacks.any { it.first == frontCallback.first }.not().also {
			if (it)
				callbacks.add(frontCallback)
		}

	open fun onBackground() = Unit

	protected open fun isMainProcess(): Boolean {
		val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		val processInfos = am.runningAppProcesses
		val mainProcessName = packageName
		val myPid = Process.myPid()
		for (info in processInfos) {
			// Matches only the process whose name equals the package name, which is the default
			// name of an app's main process.
			if (info.pid == myPid && mainProcessName == info.processName) {
				return true
			}
		}
		return false
	}

	abstract fun onMainProcessCreate()
}
