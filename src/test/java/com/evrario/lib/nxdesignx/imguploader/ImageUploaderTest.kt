/*
 * Posts one 3000-byte file through ImageUploader to the backend test server and pumps the main
 * looper until the result callback supplies a url. It then checks the stored bytes, that progress
 * was reported, and that no task is still tracked.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.app.Application
import android.os.Looper
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageUploaderTest {
    @Before
    fun start() {
        BackendServer.start()
        BackendServer.reset()
    }

    @After
    fun stop() = BackendServer.stop()

    @Test
    fun eachPictureIsPostedAsMultipartAndItsStoredUrlHandedBack() {
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "sign.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        var url: String? = null
        val progress = ArrayList<Int>()
        // The progress callback collects each reported value, and the result callback keeps the
        // parsed model's url, which stays null if no model comes back.
        val uploader = ImageUploader(com.evrario.extmse.driver.model.UploadPicModel::class.java, "https://upload.example/driver/uploadimg", "file",
            { progress.add(it.progress) }, { _, model -> url = model?.url }, hashMapOf("waybill_id" to "W1")
        )
        uploader.upload(UploadableData(photo.absolutePath, 0))
        // Polls for at most 10 s, idling the main looper each round so that callbacks posted there
        // run; if time runs out, url is still null and the !! below throws.
        val until = System.currentTimeMillis() + 10000
        while (url == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(url!!.startsWith("https://uploads.example/files/"))
        assertTrue(progress.isNotEmpty())
        assertArrayEquals(photo.readBytes(), BackendServer.store().files[url!!.substringAfterLast('/')])
        // the finished upload is no longer tracked, though its progress moved while it was
        val tracked = ImageUploader::class.java.getDeclaredField("executingTasks").apply { isAccessible = true }
        assertTrue((tracked.get(uploader) as Map<*, *>).isEmpty())
    }
}
