package app.http.client.okhttp

import app.http.client.HttpClient
import app.http.client.executor.TaskExecutor

/**
 * The OkHttp client: its tasks run through OkHttpTaskExecutor.
 */
class OkHttpClientImpl : HttpClient() {
    override fun newClient(): TaskExecutor = OkHttpTaskExecutor
}
