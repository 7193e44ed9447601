/*
 * Runs image uploads on a shared pool of ten threads and tracks each running ImageUploadTask by
 * its UploadableData until it ends. upload starts a task and stores it. The task's callback
 * removes the entry on success, failure or cancel, and forwards progress and results to the two
 * delegates on the main thread. Successful responses are parsed with Gson into classOfT.
 */
package com.evrario.lib.nxdesignx.imguploader

import com.google.gson.Gson
import com.evrario.lib.nxdesignx.imguploader.view.UrlModel
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 *
 * @param delegateOnProcess 上传进度回调, 运行在主线程
 * @param delegateOnResult 上传结果回调，运行在主线程
 */
class ImageUploader<out T: UrlModel> constructor(
    val classOfT: Class<@UnsafeVariance T>,
    private val uploadUrl: String,
    private val uploadName: String,
    val delegateOnProcess: ((UploadableData) -> Unit),
    val delegateOnResult: (((UploadableData, @UnsafeVariance T?) -> Unit)),
    private val extraParams: HashMap<String, String>?
) {
    /**
     * Up to ten uploads run at once; further tasks wait in the pool's queue.
     */
    private var executor: ExecutorService = Executors.newFixedThreadPool(10)
    /**
     * Keyed by the UploadableData instance. Every access locks this map, since upload and the
     * callbacks may run on different threads.
     */
    private val executingTasks: HashMap<UploadableData, ImageUploadTask> = HashMap()

    private fun removeExecutingTask(data: UploadableData) {
        synchronized(executingTasks) {
            executingTasks.remove(data)
        }
    }

    /**
     * Each cancelled task ends in onCancelled, whose onStart callback removes its entry.
     */
    fun cancelAll() {
        synchronized(executingTasks) {
            executingTasks.values.forEach {
                it.cancel(true)
            }
        }
    }

    fun cancelUpload(uploadableData: UploadableData) {
        synchronized(executingTasks) {
            if (executingTasks[uploadableData] != null) {
                executingTasks.remove(uploadableData)
            }
        }
    }

    fun upload(uploadableData: UploadableData) {
        synchronized(executingTasks) {
            // Starting the same UploadableData again replaces the stored task, while the earlier
            // task keeps running.
            executingTasks[uploadableData] = startUpload(uploadableData, File(uploadableData.absolutePath))
        }
    }

    private fun startUpload(uploadableData: UploadableData, file: File): ImageUploadTask =
        ImageUploadTask(
                object : UploadCallback {
                    override fun onStart() {
                        removeExecutingTask(uploadableData)
                    }

                    override fun onFailure(e: Exception) {
                        removeExecutingTask(uploadableData)
                        delegateOnResult(uploadableData, null)
                    }

                    override fun onProgress(progress: Int) {
                        uploadableData.progress = progress
                        delegateOnProcess(uploadableData)
                    }

                    override fun onSuccess(result: String) {
                        // A response Gson cannot parse leaves model null, so the delegate sees
                        // null both for failed uploads and for unreadable responses.
                        var model: T? = null
                        try {
                            model = Gson().fromJson(result, classOfT)
                        } catch (ex: Exception) {
                            // 解析失败时 model 保持为 null
                        }
                        removeExecutingTask(uploadableData)
                        delegateOnResult(uploadableData, model)
                    }
                },
                uploadName,
                uploadUrl,
                file.absolutePath,
                extraParams
        ).apply {
            executeOnExecutor(executor)
        }

}

typealias UploadManager<T> = ImageUploader<T>
