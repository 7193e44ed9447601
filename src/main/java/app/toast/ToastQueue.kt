/*
 * Displays toast views one at a time through a queue shared by every ToastQueue instance. show()
 * stores a pending request and calls cancel(), whose canceler polls and cancels each queued
 * ToastWindow on the shared handler until the queue is empty, then posts the request. The request
 * sets the window's nextView, enqueues it and starts the drainer if it is not already running. The
 * drainer posts a show, a delayed hide and its own re-run for the head window's duration. Each
 * ToastWindow turns show, hide and cancel into messages on its own looper and displays the view
 * either through ToastCompat when notifications are enabled, or as a window added directly to the
 * WindowManager.
 */
package app.toast

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import android.app.AppOpsManager
import android.app.NotificationManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * looper selects the thread on which this instance's ToastWindow handles its show, hide and cancel
 * messages; when it is null, the constructing thread's looper is used.
 */
class ToastQueue(
    private val context: Context,
    looper: Looper? = null
) {

    /**
     * Everything here is shared by all instances, so calling show on any ToastQueue cancels toasts
     * queued by the others.
     */
    companion object DispatchHelper {
        private val DEBUG = false

        /**
         * Holds windows that are waiting or showing. The drainer only peeks, so the head stays in
         * place until HideRunnable or the canceler polls it.
         */
        val queue = LinkedBlockingQueue<ToastWindow>()

        /**
         * The latest show request, run by the canceler once the queue is empty. A second show()
         * before that point replaces it, so only the later request is enqueued.
         */
        var pendingShow: Runnable? = null
        /**
         * 0 while the drainer loop is idle and 1 while it runs. Show requests check it so only one
         * loop starts, and the canceler resets it to 0.
         */
        private val pendingCount = AtomicInteger(0)

        /**
         * For a head window with a duration of 3000, this posts ShowRunnable now, then
         * HideRunnable and itself again at 3000 ms. With an empty queue it decrements the count
         * and ends the loop.
         */
        private val drainer = object : Runnable {
            override fun run() {
                val tn = queue.peek()
                Log.e(TAG, "activeQueue:tn:peek$tn")
                if (tn == null) {
                    pendingCount.decrementAndGet()
                    return
                }
                handler.post(ShowRunnable(tn))
                handler.postDelayed(HideRunnable(tn), tn.duration)
                handler.postDelayed(this, tn.duration)
            }
        }

        /**
         * Cancels one window per pass and re-posts itself. With two windows queued it runs three
         * times: two cancels, then the empty-queue branch that posts the pending show.
         */
        private val canceler = object : Runnable {
            override fun run() {
                if (queue.isEmpty()) {
                    pendingCount.set(0)
                    Log.e("cancelAll", "mQueue.isEmpty(),mAtomicInteger.decrementAndGet();")
                    val pendingShow = pendingShow
                    if (pendingShow != null) {
                        handler.post(pendingShow)
                        this@DispatchHelper.pendingShow = null
                    }
                    return
                }
                // Polling removes the window, so the drainer can no longer pick it up.
                val tn = queue.poll()?:throw NullPointerException()
                Log.e(TAG, "tn:poll$tn")
                Log.e(TAG, "tn:cancel$tn")
                tn.cancel()
                handler.post(this)
            }
        }

        /**
         * Handler() binds to the looper of the thread that first touches this companion and throws
         * if that thread has no looper. Every drainer, canceler and pending show runs on that
         * thread.
         */
        private val handler = Handler()

        /**
         * Removing the drainer callbacks stops further loop passes. ShowRunnable and HideRunnable
         * instances that were already posted stay scheduled.
         */
        fun cancel() {
            handler.removeCallbacks(drainer)
            handler.post(canceler)
        }

        private val TAG = "NXToast"

    }

    /**
     * Holds one toast's layout parameters and the view currently on screen. All view changes
     * happen in handleShow and handleHide on this window's handler thread.
     */
    class ToastWindow {

        val params = WindowManager.LayoutParams()
        private val handler: Handler
        private var packageName: String
        var gravity = 0
        var xOffset = 0
        var yOffset = 0
        var verticalMargin = 0f
        var horizontalMargin = 0f

        private var view: View? = null
        /**
         * view is what is displayed now; nextView is what the next show should display. Comparing
         * the two lets handleShow skip a show that would change nothing.
         */
        var nextView: View? = null

        private var windowManager: WindowManager? = null

        private var toast: ToastCompat? = null

        /**
         * Set by ToastQueue.setDuration. It drives the drainer's delays, the reflected hide
         * timeout and the choice between LENGTH_LONG and LENGTH_SHORT.
         */
        var duration = 2000L // milliseconds

        /**
         * cancel, hide and show only send messages; the actual work runs in handleMessage on the
         * handler's looper.
         */
        fun cancel() {
            if (DEBUG) Log.v(TAG, "CANCEL: $this")
            handler.obtainMessage(MESSAGE_CANCEL).sendToTarget()
        }

        fun hide() {
            if (DEBUG) Log.v(TAG, "HIDE: $this")
            handler.obtainMessage(MESSAGE_HIDE).sendToTarget()
        }

        fun show() {
            if (DEBUG) Log.v(TAG, "SHOW: $this")
            handler.obtainMessage(MESSAGE_SHOW).sendToTarget()
        }

        /**
         * Removes the view only while it is attached, then drops the reference either way.
         * Clearing nextView is left to the message handler.
         */
        private fun handleHide() {
            if (DEBUG) Log.v(TAG, "HANDLE HIDE: $this mView=$view")
            if (view?.parent != null) {
                if (DEBUG) Log.v(TAG, "REMOVE! $view in $this")
                windowManager?.removeViewImmediate(view)
            }
            view = null
        }


        private fun handleShow() {
            if (DEBUG) Log.v(TAG, "HANDLE SHOW: $this mView=$view mNextView=$nextView")
            // A pending cancel or hide means this show is already outdated, and an unchanged view
            // is already displayed; in both cases nothing is done.
            if (!handler.hasMessages(MESSAGE_CANCEL) && !handler.hasMessages(MESSAGE_HIDE) && view != nextView) {
                handleHide()
                view = nextView
                // Falls back to the view's own context when there is no application context. A
                // null result makes the display step below throw, and the exception is printed.
                val appContext = view?.context?.applicationContext ?: view?.context

                toast = ToastCompat(appContext)

                windowManager = appContext?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                // Resolve the gravity against the configuration's layout direction
                val config = view?.context?.resources?.configuration
                var gravity = gravity
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && config != null) {
                    var layoutDirection = config.layoutDirection
                    // Turns relative START/END bits into LEFT/RIGHT for the layout direction; for
                    // example, START becomes RIGHT in a right-to-left configuration.
                    gravity = Gravity.getAbsoluteGravity(gravity, layoutDirection)
                }
                params.gravity = gravity
                // FILL gravity on an axis gives the window a weight of 1 on that axis, so it
                // stretches along it.
                if (gravity and Gravity.HORIZONTAL_GRAVITY_MASK == Gravity.FILL_HORIZONTAL) {
                    params.horizontalWeight = 1.0f
                }
                if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.FILL_VERTICAL) {
                    params.verticalWeight = 1.0f
                }
                params.x = xOffset
                params.y = yOffset
                params.verticalMargin = verticalMargin
                params.horizontalMargin = horizontalMargin
                params.packageName = this.packageName

                // On API levels above 23, duration is written into the params'
                // hideTimeoutMilliseconds through reflection. If the field is missing or
                // inaccessible, the exception is only printed and the params are used without it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    try {
                        val cls =  WindowManager.LayoutParams::class.java
                        val field = cls.getDeclaredField("hideTimeoutMilliseconds")
                        field.isAccessible = true
                        field.setLong(params,this.duration)
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    } catch (e: NoSuchFieldException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }



                // Detaches the view from any window it is still attached to before it is shown
                // again.
                if (view!!.parent != null) {
                    if (DEBUG) Log.v(TAG, "REMOVE! $view in $this")
                    windowManager?.removeView(view)
                }
                if (DEBUG) Log.v(TAG, "ADD! $view in $this")

                try {
                    if (appContext != null) {
                        // With notifications enabled, the view is shown through a ToastCompat
                        // toast; otherwise it is added as a window using params.
                        if (isNotificationEnabled(appContext)) {
                            toast?.also {
                                it.setView(this.view)
                                // ToastCompat receives the configured gravity as set, not the
                                // resolved value stored in params.
                                it.setGravity(this.gravity, this.xOffset, this.yOffset)
                                it.setMargin(this.horizontalMargin, this.verticalMargin)
                                // Durations above 2000 ms map to LENGTH_LONG, so 3000 gives LONG
                                // and 2000 gives SHORT.
                                it.setDuration(if (this.duration > 2000L) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                                it.show()
                            }
                        } else {
                            windowManager?.addView(view, params)
                        }
                    } else {
                        throw NullPointerException()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
        }

        /**
         * Fixes the params to wrap-content size, a translucent format, the platform toast
         * animation, and flags that keep the screen on without taking focus or touches.
         */
        constructor(packageName: String, looper: Looper?) {
            this.packageName = packageName
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.format = PixelFormat.TRANSLUCENT
            params.windowAnimations = android.R.style.Animation_Toast
            val sdk = Build.VERSION.SDK_INT
            // Picks the window type by API level: 26 and up use the application overlay type, 25
            // uses system alert, 19 to 24 use the toast type, and older levels use system alert.
            params.type = if (sdk >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else if (sdk == Build.VERSION_CODES.N_MR1) {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            } else if (sdk >= Build.VERSION_CODES.KITKAT) {
                WindowManager.LayoutParams.TYPE_TOAST
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }
            params.setTitle("Toast")
            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            // Uses the given looper first, then the calling thread's looper, and otherwise throws.
            val looper = looper ?: Looper.myLooper() ?: throw RuntimeException("Can't toast on a thread that has not called Looper.prepare()")
            handler = object : android.os.Handler(looper, null) {
                override fun handleMessage(message: Message) {
                    when (message.what) {
                        (MESSAGE_SHOW) -> handleShow()
                        (MESSAGE_CANCEL), (MESSAGE_HIDE) -> {
                            handleHide()
                            // Don't do this in handleHide() because it is also invoked by handleShow()
                            nextView = null
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        companion object NotificationChecker {
            private const val MESSAGE_SHOW = 0
            private const val MESSAGE_HIDE = 1
            private const val MESSAGE_CANCEL = 2

            /**
             * Returning true selects the ToastCompat path and false the overlay path. API 24 and
             * up ask NotificationManager. API 19 to 23 read OP_POST_NOTIFICATION by reflection and
             * call checkOpNoThrow for this app's uid and package, giving true only for
             * MODE_ALLOWED. Reflection failures and older levels give true.
             */
            fun isNotificationEnabled(context: Context): Boolean {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val notificationManager = context
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    return notificationManager.areNotificationsEnabled()
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    val CHECK_OP_NO_THROW = "checkOpNoThrow"
                    val OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"

                    val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    val appInfo = context.applicationInfo
                    val pkg = context.applicationContext.packageName
                    val uid = appInfo.uid

                    var appOpsClass: Class<*>? = null
                    try {
                        appOpsClass = Class.forName(AppOpsManager::class.java.name)
                        val checkOpNoThrowMethod = appOpsClass!!.getMethod(
                            CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String::class.java
                        )
                        val opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION)

                        // The field is static, so the object passed to get is ignored.
                        val value = opPostNotificationValue.get(Int::class.java) as Int
                        return checkOpNoThrowMethod.invoke(
                            mAppOps,
                            value,
                            uid,
                            pkg
                        ) as Int == AppOpsManager.MODE_ALLOWED

                    } catch (e: Exception) {

                    }

                    return true
                }

                return true
            }
        }


    }


    /**
     * Each ToastQueue instance has one window; every show re-offers this same object with its
     * latest nextView.
     */
    private val window: ToastWindow


    var view: View? = null


    /**
     * The defaults are bottom, horizontally centred and 26 dp above the edge; setPosition
     * overrides all three.
     */
    init {
        val packageName = context.packageName
        window = ToastWindow(packageName, looper)
        window.yOffset = dp2px(context, 26f)

        window.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 26 dp gives 71.5 + 0.5 = 72.
     */
    fun dp2px(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }


    /**
     * The duration is in milliseconds and is widened to Long for the handler delays.
     */
    fun setDuration(duration: Int) {
        window.duration = duration.toLong()
    }


    fun setPosition(gravity: Int, x: Int, y: Int) {
        window.gravity = gravity
        window.xOffset = x
        window.yOffset = y
    }

    /**
     * Throws unless view was set. Nothing is queued here: the request is stored in pendingShow,
     * and cancel() clears the queue first, so the request runs only after the canceler has emptied
     * it.
     */
    fun show() {

        if (view == null) {
            throw RuntimeException("setView must have been called")
        }


        pendingShow = object:Runnable{
            override fun run() {
                // view is read when the request runs, not when show() was called.
                window.nextView = view
                queue.offer(window)
                // Only the first request made while the loop is idle starts the drainer; later
                // requests just join the queue.
                if (pendingCount.get() == 0) {
                    pendingCount.incrementAndGet()
                    handler.post(drainer)
                }
            }
        }

        cancel()

    }


}
