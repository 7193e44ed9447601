/*
 * Base task class storing params, response and status; status starts at UnExecute, and reading
 * params before it is assigned throws.
 */
package com.evrario.lib.multithreading.task

/**
 * 多线程抽象任务，在实现自己的多线程任务时，需要继承于本类，并实现对应的抽象函数。
 */
@Suppress("UNCHECKED_CAST")
abstract class MultiThreadTask<Params : IParams, Response> : ITask<Params, Response> {

    override lateinit var params: Params
    override var response: Response? = null
    override var status: ITask.TaskStatus = ITask.TaskStatus.UnExecute

}
