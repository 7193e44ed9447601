/*
 * Defines a multithreaded task: parameters, a nullable response, a status and optional hooks
 * around execute. Statuses rank UnExecute below Executing, and Executing below the three end
 * statuses. notifyStatusChanged moves a task only to a strictly higher rank, so it never replaces
 * an end status.
 */
package com.evrario.lib.multithreading.task

import kotlin.NoWhenBranchMatchedException

/**
 * 多线程任务的定义
 */
@Suppress("UNCHECKED_CAST")
interface ITask<Params : IParams, Response> {

    /**
     * 任务执行的参数
     */
    var params: Params

    /**
     * 任务执行的结果
     */
    var response: Response?

    /**
     * 任务状态
     */
    var status: TaskStatus

    /**
     * 任务状态，分为未执行、已执行但未完成、已完成、已取消。
     */
    sealed class TaskStatus {
        // 未执行
        object UnExecute : TaskStatus()

        // 已执行但未完成
        object Executing : TaskStatus()

        // 已完成
        /**
         * 代码执行过程中未遇到异常
         */
        object Success : TaskStatus()

        /**
         * 代码执行过程中遇到异常，取消执行
         */
        object Fail : TaskStatus()

        // 已取消
        object Cancel : TaskStatus()

        /**
         * 对当前状态进行比较，数值越大说明状态越优。
         * 未执行 < 已执行
         * 和未执行/已执行对比，都是已取消状态更优。
         */
        operator fun compareTo(other: TaskStatus): Int = when {
            this == UnExecute -> when (other) {
                is UnExecute -> 0
                else -> -1
            }
            this == Executing -> when (other) {
                is UnExecute -> 1
                is Executing -> 0
                else -> -1
            }
            /**
             * End statuses compare equal to each other. For example, Cancel arriving after Success
             * gives 0, so the status stays Success.
             */
            this == Success || this == Fail || this == Cancel -> when (other) {
                is UnExecute, Executing -> 1
                else -> 0
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }


    /**
     * 任务执行前可以做的一些准备
     */
    fun doBeforeExecute() {}

    /**
     * 执行任务
     */
    @Throws(IllegalAccessException::class)
    fun execute()

    /**
     * 任务执行完毕后做的事情
     */
    fun doAfterExecute() {}

    /**
     * 更新任务状态
     */
    fun notifyStatusChanged(newStatus: TaskStatus) {
        // Locking on the task makes the check and the write one step, so two callers of this
        // method cannot interleave between them.
        synchronized(this) {
            if (newStatus > status) {
                status = newStatus
            }
        }
    }

}
