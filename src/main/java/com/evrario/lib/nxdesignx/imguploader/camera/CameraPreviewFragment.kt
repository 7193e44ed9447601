/*
 * Shows one captured image. newInstance stores the image URI, a position and a scale type in the
 * arguments, and onViewCreated loads the URI into ivPreview with Glide, reads the position and
 * applies the scale type, using FIT_CENTER when it is absent. loadPreview can be called again to
 * swap the image, but only while the view exists, since requireView throws otherwise.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import com.evrario.lib.nxdesignx.imguploader.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

internal class CameraPreviewFragment : Fragment() {

    companion object {
        fun newInstance(uri: String, position: Int, scaleType: ImageView.ScaleType): CameraPreviewFragment {
            val cameraPreviewFragment = CameraPreviewFragment()
            val bundle = Bundle()
            bundle.putString("uri", uri)
            bundle.putInt("position", position)
            bundle.putSerializable("scaletype", scaleType)
            cameraPreviewFragment.arguments = bundle
            return cameraPreviewFragment
        }
    }

    /**
     * Stays 0 until onViewCreated reads it from the arguments; only this class can change it.
     */
    var position = 0
        private set

    fun loadPreview(uri: String) {
        Glide.with(this).load(uri).into(requireView().findViewById<ImageView>(R.id.ivPreview))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_camera_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.getString("uri")?.let { loadPreview(it) }
        position = arguments?.getInt("position", 0) ?: 0
        view.findViewById<ImageView>(R.id.ivPreview).scaleType =  (arguments?.getSerializable("scaletype") as? ImageView.ScaleType)
                ?: ImageView.ScaleType.FIT_CENTER
    }
}
