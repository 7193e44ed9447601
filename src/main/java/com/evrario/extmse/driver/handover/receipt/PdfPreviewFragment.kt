/*
 * Shows one receipt page as a PDF and caches it as pod<position>.pdf in a pods folder under
 * external storage. loadPdf runs once the view exists, using the URL and position that newInstance
 * put in the arguments. A cached file is shown at once; otherwise a PdfDownloadTask fetches it
 * behind a loading dialog, then shows the file on success or toasts the error.
 */
package com.evrario.extmse.driver.handover.receipt

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.barteksc.pdfviewer.PDFView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import app.toast.ToastFacade
import java.io.File

class PdfPreviewFragment : BaseFragment() {
    private var pdfUrl: String = ""
    private var position: Int = 0
    private val podDirPath = "/acmecourier/extreamplus/pods"

    companion object {
        /**
         * Arguments are read back in onViewCreated, and position also picks the cache file name.
         */
        fun newInstance(urlString: String, position: Int): PdfPreviewFragment {
            val fragment = PdfPreviewFragment()
            fragment.arguments = Bundle().apply {
                putString("pdf_url", urlString)
                putInt("position", position)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pdf_contract, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pdfUrl = arguments?.getString("pdf_url") ?: ""
        position = arguments?.getInt("position") ?: 0
        loadPdf()
    }

    private fun loadPdf() {
        // Without a URL nothing is downloaded and the view stays empty.
        if (pdfUrl.isEmpty()) {
            return
        }
        val dirAbsolutePath = ImageUtils.getExternalStoragePath() + podDirPath
        // e.g. position 2 gives pod2.pdf, so each page of a receipt has its own file.
        val fileName="pod$position.pdf"
        val directory = File(dirAbsolutePath)
        if (!directory.exists()) {
            directory.mkdirs()
        } else if (position == 0) {
            // The first page clears what an earlier receipt left; the other pages keep the files being downloaded or shown.
            clearDirectory(directory)
        }
        val pdfFile = File("$dirAbsolutePath/$fileName")

        // An existing file is reused without any network call.
        if (pdfFile.exists()) {
            requireView().findViewById<PDFView>(R.id.pdfView).apply {
                fromFile(pdfFile).apply {
                    a()
                }
            }
        } else {
            showLoadingDialog()
            // 从网络下载PDF
            PdfDownloadTask(pdfUrl, pdfFile, object : PdfDownloadTask.DownloadCallback {
                override fun onProgress(progress: Int) {
                }

                override fun onSuccess() {
                    Log.e("pdfViewFile",pdfFile.absolutePath)
                    dismissLoadingDialog()
                    // The download can finish after the view is destroyed; the dialog is still
                    // dismissed, but nothing is drawn then.
                    val root = view ?: return
                    root.findViewById<PDFView>(R.id.pdfView).apply {
                        fromFile(pdfFile).apply { a() }
                    }
                }

                override fun onError(message: String?) {
                    dismissLoadingDialog()
                    // getString needs an attached fragment, so the toast is skipped once it is
                    // detached.
                    if (!isAdded) return
                    ToastFacade.showWarning(message ?: getString(R.string.file_preview_failed))
                }
            }).execute()
        }
    }

    /**
     * Deletes files recursively but leaves each subdirectory itself in place; a null or
     * non-directory argument is ignored.
     */
    private fun clearDirectory(dir: File?) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            val files = dir.listFiles()
            for (item in files) {
                if (item.isFile) {
                    // 删除文件
                    item.delete()
                } else if (item.isDirectory()) {
                    // 递归地清理子目录
                    clearDirectory(item)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
