package app.extensions

/**
 * @Desc : 用于表示当前状态的预设定
 */
sealed class State private constructor() {

    /** 成功 */
    object Success: State()

    /**
     * Every state is a singleton object, so comparing with == or `is` is enough.
     */
    object Idle: State()

    /** 失败 */
    object Failure: State()

    /** 请求中、加载中 */
    object Loading: State()

}
