package com.evrario.lib.multithreading.recorder.operator

import com.evrario.lib.multithreading.MultiThreadManager
import com.evrario.lib.multithreading.task.IParams
import com.evrario.lib.multithreading.task.ITask

/**
 * Only execution is shared here; subclasses decide which tasks find, findAll and cancel cover.
 */
abstract class AbsTaskOperator(
    val tag: String? = null
) {

    /**
     * 执行任务
     * @param clazz 任务的类型
     * @param callback 回调的代理对象
     */
    open fun <Params : IParams, Response, Task : ITask<Params, Response>>
        /**
         * The callback receives the finished task.
         */
        execute(params: Params, clazz: Class<Task>, callback: (task: Task) -> Unit) {
        // Every task started through this operator carries its tag, which is null when none was
        // given.
        MultiThreadManager.execute(params, tag, clazz, callback)
    }

    /**
     * 以同步模式执行任务
     * @param clazz 任务的类型
     */
    open fun <Params : IParams, Response, Task : ITask<Params, Response>>
        executeSync(params: Params, clazz: Class<Task>) =
        MultiThreadManager.executeSync(params, tag, clazz)

    /**
     * 通过模块由所有的任务中遍历找寻类型匹配的任务
     * @param clazz 任务的类型
     * @return 返回匹配到的任务
     */
    abstract fun <Task : ITask<*, *>> find(clazz: Class<Task>): List<Task>

    /**
     * 返回所有的任务
     */
    internal abstract fun findAll(): List<ITask<*, *>>


    /**
     * 取消任务
     * @param clazz 任务的类型
     */
    abstract fun<Task : ITask<*, *>> cancel(clazz: Class<Task>)

    /**
     * 取消所有任务
     * */
    internal abstract fun cancelAll()
}
