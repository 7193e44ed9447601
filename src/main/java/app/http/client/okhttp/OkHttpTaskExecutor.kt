/*
 * Runs one network task synchronously on the calling thread. It builds a request by the task's
 * request method, marks the task Running and executes the OkHttp call. It then stores the body as
 * text in rawResult and sets Success or Failure from what ResponseParser returns.
 */
package app.http.client.okhttp

import app.http.client.executor.TaskExecutor
import app.http.HttpConfigHolder
import app.http.parser.ResponseParser
import com.evrario.lib.multithreading.task.ITask
import com.evrario.network2.anno.RequestMethodEnum
import com.evrario.network2.params.AbsRequestParams
import network.task.NetworkTask
import network.task.TaskStatus2
import java.io.IOException
import java.nio.charset.Charset

object OkHttpTaskExecutor : TaskExecutor {
  override fun <RequestData : AbsRequestParams, Response, Task : NetworkTask<RequestData, Response>> execute(task: Task): Task {
      // Called on every execution, with the cookie jar and interceptors taken from the shared
      // config.
      val okHttpClient = OkHttpManager.getClient(
          HttpConfigHolder.config.cookieJar,
          HttpConfigHolder.config.interceptors
      )
      val requestData = task.params
      // Any method other than GET, POST_JSON and POST_FILE falls through to a form-encoded POST.
      val request = when (task.requestMethod) {
          RequestMethodEnum.GET -> RequestFactory.createGetRequest(task)
          RequestMethodEnum.POST_JSON -> RequestFactory.createJsonRequest(task)
          RequestMethodEnum.POST_FILE -> RequestFactory.createFileRequest(task)
          else -> RequestFactory.createFormRequest(task)
      }
      val call = okHttpClient.newCall(request)
      task.notifyResponseStateChange(TaskStatus2.Running)
      // This is checked after Running is set, so a task cancelled beforehand returns with
      // taskStatus Running and no request sent.
      if (task.status == ITask.TaskStatus.Cancel) {
          return task
      }
      try {
          // use closes the response. A missing body leaves bytes and rawResult null, and the bytes
          // are decoded with the platform default charset.
          val bytes = call.execute().use { it.body()?.byteStream()?.readBytes() }
          task.rawResult = (bytes?.let { String(it, Charset.defaultCharset()) })

          task.notifyResponseStateChange(
              if (ResponseParser.parse(task, task.rawResult)) {
                  TaskStatus2.Success
              } else {
                  TaskStatus2.Failure
              }
          )
      } catch (e: IOException) {
          task.exception = e
          // An IOException from a cancelled call records the exception but leaves the status at
          // Running.
          if (!call.isCanceled()) {
              task.notifyResponseStateChange(TaskStatus2.Failure)
          }
      }
      return task
  }
}
