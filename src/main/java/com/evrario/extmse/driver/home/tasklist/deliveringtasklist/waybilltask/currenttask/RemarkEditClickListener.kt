/*
 * Mirrors the navigation listener, but sends the chosen option to openParkingNavigation. A tap
 * logs a stat and shows the car-type dialog, which is created on first use and shared through
 * taskView. The choice "1" opens parking navigation at once. Any other choice opens it only after
 * navigation permission is granted.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist.waybilltask.currenttask

import android.app.Activity
import android.view.View
import com.evrario.extmse.driver.home.navi.NaviCarTypeDialog
import com.evrario.extmse.driver.home.navi.NaviLauncher
import com.evrario.extmse.driver.model.CurTaskModel
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class RemarkEditClickListener(private val taskView: CurrentTaskView, private val model: CurTaskModel) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        StatLogger.logStat(taskView.context,"taskdatailpg.guidebt click 任务详情页导航按钮点击")

        // Lazy creation of the shared dialog casts the view's context to Activity, so that context
        // must be an Activity.
        if (taskView.naviCarTypeDialog == null) {
            taskView.naviCarTypeDialog = NaviCarTypeDialog(taskView.context as Activity)
        }
        taskView.naviCarTypeDialog?.showDialog {
            if (it == "1") {
                taskView.openParkingNavigation(model, it)
            } else {
                NaviLauncher.requestNavigationPermission(taskView.context) { hasPermission ->
                    if (hasPermission) {
                        taskView.openParkingNavigation(model, it)
                    }
                }
            }
        }
        // Runs on every click, right after the dialog has been asked to show.
        UatuViewTrackingManager.trackViewOnClick(v)
    }

}
