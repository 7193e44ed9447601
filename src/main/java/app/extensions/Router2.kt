/*
 * A sealed set of targets that navigate in the Context extensions dispatches on: dialling a
 * number, an SMS compose screen, or this app's settings page.
 */
package app.extensions

/**
 * @Desc : 用来模拟 Router 的概念
 */
sealed class Router2 private constructor() {

    /** 拨打电话 */
    class Dial(val phone: String): Router2()

    /** 发送短信 */
    class SmsMessage protected constructor(): Router2() {

        lateinit var phone: String; private set

        lateinit var body: String; private set
    }

    object AppSettings: Router2()
}
