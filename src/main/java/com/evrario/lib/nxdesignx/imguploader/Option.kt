/*
 * Collects every uploader setting in one value with a default for each field: a green theme
 * colour, at most five pictures, the camera as the starting mode, and file as the upload field
 * name.
 */
package com.evrario.lib.nxdesignx.imguploader

import com.evrario.lib.nxdesignx.imguploader.view.UrlModel

data class Option
@JvmOverloads constructor(
    val themeColor: Int = 0xFF00FF00.toInt(),// 主題色
    val picStyle: PicViewStyle = PicViewStyle.Normal(),// 圖片預覽顯示格式 (規格化)
    val uploadUrl: String = "",// 圖片壓縮後的上傳路徑
    val uploadName: String = "file",// 傳入後臺的圖片參數名稱
    val responseClass: Class<out UrlModel> = DefaultUrlModel::class.java,// 上傳圖片後服務器返回的結構體
    val max: Int = 5,// 圖片最大張數
    val requestParams: HashMap<String, String>? = null,//傳給服務器的參數，不含圖片參數，不包括host
    val showWhenBind: Boolean = false, //是否在data變動時自動刷新
    val visionSwitchEnable: Boolean = true, //多媒體選取器中 是否提供切換影音模式的功能
    val cameraSwitchEnable: Boolean = true, //多媒體選取器中 是否提供切換前後鏡頭的功能
    val statusBarHeightPx: Int = 0,
    val primaryVision: PrimaryVision = PrimaryVision.Camera,// 預設進入多媒體選取器時的模式
    var customizeSavingPath: String? = null,// 圖片於相機檔案的儲存路徑
    var showCameraTipTxt: String? = null,// 拍攝頁面的提示文字
    val delegateAdditionalInfoClick: (() -> Unit)? = null,
    val optionResource: OptionResource = OptionResource()
)

typealias UploaderOption = Option
