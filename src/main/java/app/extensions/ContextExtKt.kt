/*
 * Wraps a Context in a TextViewHolder and adds helpers to the holder that read device state,
 * convert units or start system screens through its origin. Most readers catch exceptions and
 * return a fallback instead (0 for battery, -1 for volume, an empty string for the carrier), but
 * the GPS check and the status bar height do not. The dp/px conversions share getDensity, and the
 * screen and status bar sizes pass through pxToDp, so they come back in dp. navigate maps a
 * Router2 value onto the dial, SMS and settings launchers.
 */
package app.extensions

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.evrario.lib.common.util.deprecated.NetworkUtils2
import kotlin.math.roundToInt

/**
 * @Desc : context 的拓展函数
 */

fun Context.wrapContext(): TextViewHolder<Context> = TextViewHolder(this)

fun TextViewHolder<out Context>.getBatteryCapacity(): Int {
    return try {
        // BatteryManager.getIntProperty needs API 21, so older devices get 0, as does any
        // exception; a 0 result therefore cannot be told apart from a real reading of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val mBatteryManager = origin.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } else {
            0
        }
    } catch (e: Exception) {
        0
    }
}

@SuppressWarnings("deprecation")
fun TextViewHolder<out Context>.getColor(@ColorRes id: Int) = origin.resources.getColor(id)

@SuppressWarnings("deprecation")
fun TextViewHolder<out Context>.getDrawable(@DrawableRes resId: Int): Drawable = origin.resources.getDrawable(resId)

/**
 * A null dp counts as 0, and the product is rounded to the nearest pixel: at density 2.75, 10 dp
 * gives 27.5, which roundToInt turns into 28.
 */
fun TextViewHolder<out Context>.dpToPx(dp: Float?) = (getDensity() * (dp ?: 0f)).roundToInt()

/**
 * Integer pixels are divided by the float density and not rounded: 1080 px at density 3.0 gives
 * 360.0 dp, and a null px gives 0.0.
 */
fun TextViewHolder<out Context>.pxToDp(px: Int?) = (px ?: 0) / getDensity()

fun TextViewHolder<out Context>.getDensity() = origin.resources.displayMetrics.density

fun TextViewHolder<out Context>.getString(@StringRes resId: Int): String = origin.resources.getString(resId)

/**
 * 获取网络制式的名称
 *
 * @return String
 */
fun TextViewHolder<out Context>.getNetworkTypeName(): String = NetworkUtils2.getNetworkTypeName(origin)

/**
 * 获取屏幕高度（单位：dp）
 *
 * @return Float
 */
fun TextViewHolder<out Context>.getScreenHeight(): Float = pxToDp(origin.resources.displayMetrics.heightPixels)

/**
 * 获取屏幕宽度（单位：dp）
 *
 * @return Float
 */
fun TextViewHolder<out Context>.getScreenWidth(): Float = pxToDp(origin.resources.displayMetrics.widthPixels)

/**
 * 获取状态栏高度（单位：dp）
 *
 * @return Float
 */
fun TextViewHolder<out Context>.getStatusBarHeight(): Float {
    // The status bar height is looked up by name in the platform "android" package; if
    // getIdentifier finds nothing it returns 0, getDimensionPixelSize then throws, and no try here
    // catches it.
    return pxToDp(
        origin.resources.getDimensionPixelSize(
            origin.resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
            )
        )
    )
}

/**
 * 获取当前手机系统方向流音量
 *
 * @return Int
 */
fun TextViewHolder<out Context>.getVolume(): Int {
    return try {
        val mAudioManager = origin.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // This is the system stream's level on the device's own index scale, not a percentage; any
        // exception gives -1 instead.
        val mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
        mVolume
    } catch (e: Exception) {
        -1
    }
}

/**
 * GPS 是否开启
 *
 * @return Boolean
 */
fun TextViewHolder<out Context>.isGpsOpened(): Boolean {
    // There is no try here, so a failure in the service lookup or the provider check reaches the
    // caller.
    val locationManager = origin.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val gpsProvider = LocationManager.GPS_PROVIDER
    return locationManager.isProviderEnabled(gpsProvider)
}

/**
 * 跳转到（本）app 的设置页面
 *
 */
fun TextViewHolder<out Context>.jumpAppSettings() {
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also { intent ->
        val uriStr = "package:${origin.packageName}"
        intent.data = Uri.parse(uriStr)
        // NEW_TASK is needed because origin may be a non-Activity Context such as the application,
        // which can only start activities in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }.apply(origin::startActivity)
}

/**
 * 获取运营商名字
 *
 * @return String
 */
fun TextViewHolder<out Context>.getCarrierName(): String {
    return try {
        val telephonyManager = origin.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // simOperator holds the SIM operator code. Only the listed codes map to a name; any other
        // code, a null value or an exception gives "".
        telephonyManager.simOperator?.let {
            when (it) {
                "46000", "46002", "46007" -> "中国移动"
                "46001" -> "中国联通"
                "46003" -> "中国电信"
                else -> ""
            }
        } ?: ""
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * 拨打电话
 *
 * @param phone String
 */
fun TextViewHolder<out Context>.dial(phone: String) {
    val url = "tel:$phone"
    // Any failure, such as no app handling ACTION_DIAL, is swallowed without output, so the caller
    // gets no sign that nothing opened.
    try {
        val uri = Uri.parse(url)
        Intent(Intent.ACTION_DIAL, uri).also {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }.apply(origin::startActivity)
    } catch (e: Exception) {
    }
}

/**
 * 发送短信
 *
 * @param phone String
 */
fun TextViewHolder<out Context>.sendSms(phone: String, body: String) {
    try {
        val uri = Uri.parse("smsto:$phone")
        Intent(Intent.ACTION_SENDTO, uri).also {
            it.flags= Intent.FLAG_ACTIVITY_NEW_TASK
            // The body goes into the sms_body extra only when it is non-empty. Failures are
            // printed and then dropped.
            if (body.isNotEmpty()) {
                it.putExtra("sms_body", body)
            }
        }.apply(origin::startActivity)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 提供一种 Kotlin 友好的路由跳转方式
 *
 */
fun TextViewHolder<out Context>.navigate(router: Router2) {
    with(router) {
        // The when covers every Router2 subtype, since the class is sealed. this@navigate is
        // needed because inside with(router), this means the router.
        when(this) {
            is Router2.Dial -> this@navigate.dial(phone)
            is Router2.SmsMessage -> this@navigate.sendSms(phone, body)
            Router2.AppSettings -> this@navigate.jumpAppSettings()
        }
    }
}
