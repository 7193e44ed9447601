package app.result

/** Result codes that a screen hands back to the screen that started it for a result. */
enum class ActivityResultCode(val code: Int) {
    RELATE_ORDER_OR_STATION_OK(101)
}
