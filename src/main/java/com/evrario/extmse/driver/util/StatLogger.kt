/*
 * Sends one event to Uatu, to Uatu2 once it is initialized, and to Baidu stats. The event is built
 * from a three-part string plus the current session's login state, account type and uid.
 */
package com.evrario.extmse.driver.util

import android.content.Context
import com.baidu.mobstat.StatService
import com.evrario.extmse.driver.cache.CacheManager
import com.evrario.extmse.driver.model.UatuExtraInfoModel
import com.evrario.extmse.driver.model.UatuModel
import com.evrario.extmse.driver.pass.DriverSession
import com.evrario.lib_android_uatu.Uatu
import com.evrario.pass.ui.PassManager
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.model.uelog.Uatu2CustomLog

object StatLogger {

    fun logStat(context: Context, statString: String, model: UatuExtraInfoModel? = null) {
        // Splits on single spaces. For example, "a  b" gives ["a", "", "b"], which passes the
        // check with an empty name.
        val splitRes = statString.split(" ")
        //按空格拆解统计信息，须恰好为三段：统计代码、统计动作、统计描述
        if (splitRes.size != 3) {
            return
        }
        val splitStat = statString.split(" ")
        val statId = splitStat[0]
        val statName = splitStat[1]
        // For "appLaunch show APP启动", statId is "appLaunch", statName is "show" and statAction is
        // "APP启动". Uatu receives action before name.
        val statAction = splitStat[2]
        val from = if (DriverSession.isLoggedIn()) "fengyuan" else "app"
        val accountType =
            if (DriverSession.getDriverType() == "operator") "courier" else DriverSession.getDriverType()
        // Uses the pass user secret when it is non-empty, then the cached passUid, and ""
        // otherwise.
        val uid = if (PassManager.getUserSecret().length > 0) {
            PassManager.getUserSecret()
        } else {
            CacheManager.userInfo?.passUid ?: ""
        }
        Uatu.info(UatuModel(uid, statId, statAction, statName, accountType, from, model))
        if (Uatu2.isInit()) {
            Uatu2.log(Uatu2CustomLog(statString))
        }
        // Counts one occurrence and attaches from and account_type as attributes.
        StatService.onEvent(
            context,
            statId,
            statName,
            1,
            mapOf("from" to from, "account_type" to accountType)
        )
    }
}
