/*
 * Fixed set of singleton task states, compared by identity wherever tasks check status.
 */
package network.task

sealed class TaskStatus2 {
    object Loading : TaskStatus2()
    object Running : TaskStatus2()
    object Failure : TaskStatus2()
    object Success : TaskStatus2()
    object Idle : TaskStatus2()
}
