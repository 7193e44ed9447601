/*
 * Task states; WebTaskManager cancels same-class tasks still Executing under SingleInstance.
 */
package com.evrario.lib.support.websdk.network

internal sealed class TaskStatus {

    object Success : TaskStatus()

    object Fail : TaskStatus()

    object UnExecute : TaskStatus()

    object Executing : TaskStatus()

    object Cancel : TaskStatus()

}
