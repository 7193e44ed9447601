/*
 * Abstract source of TaskExecutor instances; create() always returns the OkHttp-backed
 * OkHttpClientImpl.
 */
package app.http.client

import app.http.client.executor.TaskExecutor
import app.http.client.okhttp.OkHttpClientImpl

abstract class HttpClient {

    abstract fun newClient(): TaskExecutor

    companion object HttpClientCompanion {

        fun create(): HttpClient = OkHttpClientImpl()
    }
}
