package com.evrario.lib.multithreading.task

/**
 * 多线程任务参数的标识接口
 */
interface IParams
