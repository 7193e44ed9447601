/*
 * Its companion create returns a new TaskSelectDialog.TaskSelectDialogBuilder for the given
 * activity. It does not build a TaskItemView.
 */
package com.evrario.extmse.driver.home.tasklist.view

import androidx.fragment.app.FragmentActivity

class TaskItemViewFactory {
    companion object Creator {
        fun create(activity: FragmentActivity): TaskSelectDialog.TaskSelectDialogBuilder {
            return TaskSelectDialog.TaskSelectDialogBuilder(activity)
        }
    }

}
