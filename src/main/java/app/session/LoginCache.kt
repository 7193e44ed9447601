/*
 * Keeps the login session's tokens, key names, login type and flags in memory, backed by a private
 * SharedPreferences file. Each property treats an empty in-memory value as "not loaded" and falls
 * back to the stored entry, and each setter writes through to disk right away. init must run
 * before anything that touches storage or the application. The USS and STOKEN values are stored
 * encrypted through AesCipher, with a plaintext entry read as a fallback. getLoginParams gathers
 * the non-empty entries into one request map.
 */
package app.session

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.network.ApiConfig
import app.security.AesCipher
import com.solrodor.sdk_login.LoginClient
import com.solrodor.sdk_login.bean.rs.AppGetConfigureRsBean
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean
import com.solrodor.sdk_login.service.LoginService

/**
 * Name of the preferences file that init opens in MODE_PRIVATE. Every key below lives in this one
 * file.
 */
private const val CACHE_FILE_NAME = "pass_cache"
private const val AES_PASSWORD = "12345678123456781234567812345678"
private const val PASS_LOGIN_CACHE_KEY = "SHARE_PREFERENCE_IS_PSW_LOGIN"
/**
 * Entries 17–20 store the parameter names under which getLoginParams sends each token. Entries
 * 21–28 store the values themselves.
 */
private const val SHARE_PREFERENCE_UID_KEY = "SHARE_PREFERENCE_UID_KEY"
private const val SHARE_PREFERENCE_USS_KEY = "SHARE_PREFERENCE_USS_KEY"
private const val SHARE_PREFERENCE_PTOKEN_KEY = "SHARE_PREFERENCE_PTOKEN_KEY"
private const val SHARE_PREFERENCE_STOKEN_KEY = "SHARE_PREFERENCE_STOKEN_KEY"
private const val SHARE_PREFERENCE_USS_VALUE = "SHARE_PREFERENCE_USS_VALUE"
private const val SHARE_PREFERENCE_USS_VALUE_ENCRYPT = "SHARE_PREFERENCE_USS_VALUE_ENCRYPT"
private const val SHARE_PREFERENCE_PTOKEN_VALUE = "SHARE_PREFERENCE_PTOKEN_VALUE"
private const val SHARE_PREFERENCE_LOGIN_TYPE_VALUE = "SHARE_PREFERENCE_LOGIN_TYPE_VALUE"
private const val SHARE_PREFERENCE_DRIVER_TYPE_VALUE = "SHARE_PREFERENCE_DRIVER_TYPE_VALUE"
private const val SHARE_PREFERENCE_CAS_TICKET_VALUE = "SHARE_PREFERENCE_CAS_TICKET_VALUE"
private const val SHARE_PREFERENCE_STOKEN_VALUE = "SHARE_PREFERENCE_STOKEN_VALUE"
private const val SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT = "SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT"

object LoginCache {

  /**
   * Returns the object itself, so LoginCache.instance and LoginCache refer to the same state.
   */
  val instance: LoginCache get() = this

  /**
   * 应用配置
   */
  var configureBean: AppGetConfigureRsBean? = null

  /**
   * 校验模式
   */
  var verifyMode: VerifyMode = VerifyMode.DefaultMode()
    /**
     * Only init can change this, so it stays DefaultMode until init runs.
     */
    private set

  /**
   * 是否为密码登录
   */
  var isPswLogin: Boolean = false
    get() = if (field) {
      // A true in-memory flag skips the disk read. A false one always re-reads the stored value,
      // so a stored true survives a process restart.
      true
    } else {
      sharedPrefs.getBoolean(PASS_LOGIN_CACHE_KEY, false)
    }
    set(value) {
      field = value
      saveBoolean(PASS_LOGIN_CACHE_KEY, value)
    }

  /**
   * 系统平台
   */
  lateinit var platform: String
    private set

  /**
   * cuid
   */
  lateinit var cuid: String
    private set

  /**
   * appId
   */
  lateinit var appId: String
    private set

  /**
   * channel
   */
  lateinit var channel: String
    private set

  lateinit var casServiceId: String
    private set
  lateinit var casService: String
    private set

  /**
   * 文件存储辅助类
   */
  private lateinit var sharedPrefs: SharedPreferences

  /**
   * 应用上下文
   */
  private lateinit var application: Application

  /**
   * The service is created on first access, which may be the CAS call inside init.
   */
  val service: LoginService by lazy {
    LoginClient.getService(LoginService::class.java)
  }

  /**
   * 根据Resource ID(R.string.xxx)获取String资源。
   * @param resId:R.string.xxx
   * @return 对应的String值
   */
  fun getResString(resId: Int): String = application.getString(resId)

  /**
   * Each assignment goes through a write-through setter, so this empties both memory and the
   * stored entries. After that, the getters' fallback reads also return "". The three key-name
   * properties and isPswLogin are left untouched.
   */
  fun clear() {
    ussValue = ""
    ptokenValue = ""
    stokenValue = ""
    uid = ""
    loginType = ""
    driverType = ""
    casTicket = ""
  }

  fun init(
    application: Application,
    passUrl: String,
    casUrl: String,
    casService: String,
    casServiceId: String,
    platform: String,
    cuid: String,
    appId: String,
    channel: String,
    casInit: Boolean,
    verifyMode: VerifyMode,
  ) {
    // init must run before any other member that reads sharedPrefs or application, or a lateinit
    // access throws.
    sharedPrefs = application.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE)
    this.application = application
    ApiConfig.baseUrl = passUrl
    ApiConfig.casUrl = casUrl
    this.platform = platform
    this.cuid = cuid
    this.appId = appId
    this.channel = channel
    this.verifyMode = verifyMode

    this.casServiceId = casServiceId
    this.casService = casService

    // CAS is initialised only when all three CAS strings are non-empty and casInit is true. For
    // example, an empty casServiceId skips the call. ApiConfig.casUrl was assigned from casUrl a
    // few lines above.
    if(casServiceId.isNotEmpty() && casUrl.isNotEmpty() && casService.isNotEmpty() && casInit){
      service.init(app.network.ApiConfig.casUrl, application)
    }
  }

  fun setUserInfo(bean: GetUserInfoRsBean?) {
  }


  /**
   * Uid
   */
  var uid: String = ""
    get() {
      // The stored value is returned but not copied into field. While field is empty, every read
      // hits SharedPreferences again, unlike ptokenValue, which caches the value.
      return if (field.isEmpty()) {
        sharedPrefs.getString(SHARE_PREFERENCE_UID_KEY, "") ?: ""
      } else field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_UID_KEY, value)
    }

  var ussKey: String = ""
    get() {
      return if (field.isEmpty()) {
        sharedPrefs.getString(SHARE_PREFERENCE_USS_KEY, "") ?: ""
      } else field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_USS_KEY, value)
    }

  var ptokenKey: String = ""
    get() {
      return if (field.isEmpty()) {
        sharedPrefs.getString(SHARE_PREFERENCE_PTOKEN_KEY, "") ?: ""
      } else field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_PTOKEN_KEY, value)
    }

  var stokenKey: String = ""
    get() {
      return if (field.isEmpty()) {
        sharedPrefs.getString(SHARE_PREFERENCE_STOKEN_KEY, "") ?: ""
      } else field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_STOKEN_KEY, value)
    }

  /**
   * USS值
   */
  var ussValue: String = ""
    get() {
      if (field.isEmpty()) {
        // The encrypted entry is tried first. If decryption yields null or "", the plaintext entry
        // is used instead. The result is cached in field, so later reads skip the disk.
        val value = (sharedPrefs.getString(SHARE_PREFERENCE_USS_VALUE_ENCRYPT, "") ?: "")
        field = AesCipher.decrypt(AES_PASSWORD, value) ?: ""
        if (field.isNullOrEmpty()) {
          field = sharedPrefs.getString(SHARE_PREFERENCE_USS_VALUE, "") ?: ""
        }
      }
      return field
    }
    set(value) {
      field = value
      // Clearing blanks both the plaintext and encrypted entries so the getter's fallback cannot
      // bring back an old value. A non-empty value is written only to the encrypted entry.
      if (value.isEmpty()) {
        saveString(SHARE_PREFERENCE_USS_VALUE, "")
        saveString(SHARE_PREFERENCE_USS_VALUE_ENCRYPT, "")
      } else {
        saveString(SHARE_PREFERENCE_USS_VALUE_ENCRYPT, AesCipher.encrypt(AES_PASSWORD, value))
      }
    }

  /**
   * PToken值
   */
  var ptokenValue: String = ""
    get() {
      if (field.isEmpty()) {
        // Unlike uid, the stored value is cached here, so it is read from disk at most once while
        // it is non-empty.
        field = sharedPrefs.getString(SHARE_PREFERENCE_PTOKEN_VALUE, "") ?: ""
      }
      return field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_PTOKEN_VALUE, value)
    }

  /**
   * 登录类型
   */
  var loginType: String = ""
    get() {
      if (field.isEmpty()) {
        field = (sharedPrefs.getString(SHARE_PREFERENCE_LOGIN_TYPE_VALUE, "") ?: "")
      }
      return field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_LOGIN_TYPE_VALUE, value)
    }

  /**
   * 司机类型
   */
  var driverType: String = ""
    get() {
      if (field.isEmpty()) {
        field = (sharedPrefs.getString(SHARE_PREFERENCE_DRIVER_TYPE_VALUE, "") ?: "")
      }
      return field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_DRIVER_TYPE_VALUE, value)
    }

  /**
   * Cas登录后的Ticket
   */
  var casTicket: String = ""
    get() {
      if (field.isEmpty()) {
        field = (sharedPrefs.getString(SHARE_PREFERENCE_CAS_TICKET_VALUE, "") ?: "")
      }
      return field
    }
    set(value) {
      field = value
      saveString(SHARE_PREFERENCE_CAS_TICKET_VALUE, value)
    }

  /**
   * STOKEN值
   */
  var stokenValue: String = ""
    get() {
      if (field.isEmpty()) {
        // Same order as ussValue: the decrypted entry comes first, with the plaintext entry as the
        // fallback. The result is cached.
        val encryptValue = (sharedPrefs.getString(SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT, "") ?: "")
        field = AesCipher.decrypt(AES_PASSWORD, encryptValue) ?: ""
        if (field.isNullOrEmpty()) {
          field = sharedPrefs.getString(SHARE_PREFERENCE_STOKEN_VALUE, "") ?: ""
        }
      }
      return field
    }
    set(value) {
      field = value
      // Both entries are blanked on clear. Otherwise only the encrypted entry is written, as with
      // ussValue.
      if (value.isEmpty()) {
        saveString(SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT, "")
        saveString(SHARE_PREFERENCE_STOKEN_VALUE, "")
      } else {
        saveString(SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT, AesCipher.encrypt(AES_PASSWORD, value))
      }
    }

  /**
   * 获取登录参数
   * 将非空的 ussKey-value、ptokenKey-value、stokenKey-value 及登录类型、司机类型、CasTicket 以字典的形式返回
   * @return 登录参数
   */
  fun getLoginParams(): Map<String, String> {
    // Builds a new map on each call. A token pair is added only when both its stored key name and
    // its value are non-empty. For example, with ussKey "" and ussValue "abc" the USS entry is
    // omitted. The last three entries use the fixed map keys LOGIN_TYPE, DRIVER_TYPE and
    // CAS_TICKET.
    return HashMap<String, String>().also {
      if (ussValue.isNotEmpty() && ussKey.isNotEmpty()) {
        it[ussKey] = ussValue
      }
      if (ptokenValue.isNotEmpty() && ptokenKey.isNotEmpty()) {
        it[ptokenKey] = ptokenValue
      }
      if (stokenValue.isNotEmpty() && stokenKey.isNotEmpty()) {
        it[stokenKey] = stokenValue
      }
      if (loginType.isNotEmpty()) {
        it["LOGIN_TYPE"] = loginType
      }
      if (driverType.isNotEmpty()) {
        it["DRIVER_TYPE"] = driverType
      }
      if (casTicket.isNotEmpty()) {
        it["CAS_TICKET"] = casTicket
      }
    }
  }

  val language: String get() {
    // Read from the application's current resource configuration on each access, so it needs init
    // to have run and reflects later locale changes.
    val language = application.resources.configuration.locale.language
    return language
  }

  /*
  * 保存Boolean数据
  */
  private fun saveBoolean(key: String, value: Boolean?) {
    // The if/else yields an Editor, and commit applies to whichever branch ran. A null value
    // removes the key. commit writes synchronously on the calling thread, and its result is
    // ignored.
    if (value != null) {
      sharedPrefs.edit().putBoolean(key, value)
    } else {
      sharedPrefs.edit().remove(key)
    }.commit()
  }

  /*
    * 保存String数据
    */
  private fun saveString(key: String, value: String?) {
    // Same pattern as saveBoolean: a null value removes the key, and the synchronous commit result
    // is discarded.
    if (value != null) {
      sharedPrefs.edit().putString(key, value)
    } else {
      sharedPrefs.edit().remove(key)
    }.commit()
  }

}
