/*
 * Handles a tap by logging a stat and showing the shared car-type dialog, creating it on first
 * use. It then opens navigation for the model with the option the user picks. The choice "1" opens
 * navigation at once. Any other choice first requests navigation permission, and navigation opens
 * only if permission is granted.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.app.Activity
import android.view.View
import com.evrario.extmse.driver.home.navi.NaviCarTypeDialog
import com.evrario.extmse.driver.home.navi.NaviLauncher
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class RemarkViewClickListener(private val taskView: CurrentTaskView,private val model: CurTaskModel) : View.OnClickListener {
    override fun onClick(view: View?) {
        StatLogger.logStat(taskView.context,"taskdatailpg.guidebt click 任务详情页导航按钮点击")

        // The dialog lives on taskView, so listeners on the same view share it. Creating it casts
        // the view's context to Activity, so that context must be an Activity.
        if (taskView.naviCarTypeDialog == null) {
            taskView.naviCarTypeDialog = NaviCarTypeDialog(taskView.context as Activity)
        }
        taskView.naviCarTypeDialog?.showDialog {
            if (it == "1") {
                taskView.openNavigation(model, it)
            } else {
                NaviLauncher.requestNavigationPermission(taskView.context) { hasPermission ->
                    if (hasPermission) {
                        taskView.openNavigation(model, it)
                    }
                }
            }
        }
        // Runs on every click, right after the dialog has been asked to show.
        UatuViewTrackingManager.trackViewOnClick(view)
    }
}
