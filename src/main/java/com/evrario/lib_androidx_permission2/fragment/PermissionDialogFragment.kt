/*
 * Shows a bottom-anchored, non-cancellable dialog that lists SFPermissionType items, one
 * fixed-height SpecialPermissionItemView row per entry of permissions, and reports which of them
 * are still off when the commit button is tapped. The caller sets permissions and onConfirm before
 * the dialog is shown. The adapter reads permissions at call time, so rows follow the current
 * list. onViewCreated wires the list and the button, and onResume resizes the window and rebinds
 * the rows. The click handler checks system state, calls onConfirm, and then removes the fragment
 * from the activity.
 */
package com.evrario.lib_androidx_permission2.fragment

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseApplication
import com.evrario.lib_androidx_permission2.R
import com.evrario.lib_androidx_permission2.ResourceIds
import com.evrario.lib_androidx_permission2.SFPermissionType
import com.evrario.lib_androidx_permission2.adapter.CommonViewHolder
import com.evrario.lib_androidx_permission2.widget.SpecialPermissionItemView
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PermissionDialogFragment : DialogFragment() {

    var permissions: List<SFPermissionType> = ArrayList()

    var onConfirm: ((deniedPermissions: List<SFPermissionType>) -> Unit)? = null

    /**
     * Removes the dialog through the activity's supportFragmentManager, so the fragment must have
     * been added there. commit() schedules the removal rather than running it at once.
     */
    private fun removeFromActivity() {
        requireActivity()
            .supportFragmentManager
            .beginTransaction()
            .remove(this@PermissionDialogFragment)
            .commit()
    }

    /**
     * Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5 = 138.0, which truncates
     * to 138. Density comes from the application resources, not from the fragment's context.
     */
    fun dpToPx(dp: Float): Int {
        val density = BaseApplication.instance.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Created on first access, so requireContext() inside onCreateViewHolder only runs once the
     * fragment is attached. Item count and binding read permissions at call time, not from a copy.
     */
    private val adapterLazy: RecyclerView.Adapter<CommonViewHolder<SpecialPermissionItemView>> by lazy {
        object : RecyclerView.Adapter<CommonViewHolder<SpecialPermissionItemView>>() {
            override fun onBindViewHolder(holder: CommonViewHolder<SpecialPermissionItemView>, position: Int) {
                holder.view.bind(permissions[position])
            }

            override fun getItemCount(): Int {
                return permissions.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder<SpecialPermissionItemView> {
                val itemView = SpecialPermissionItemView(requireContext())
                // Each row spans the list width and is a fixed 50dp tall.
                itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    dpToPx(50f)
                )
                return CommonViewHolder(itemView)
            }
        }
    }

    private val adapter get() = adapterLazy

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ResourceIds.permissionRv).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(ResourceIds.permissionRv).apply {
            adapter = this@PermissionDialogFragment.adapter
        }
    }

    /**
     * Runs from onResume because the dialog window exists by then. Both back-press cancel and
     * touch-outside cancel are turned off, so neither one dismisses the dialog.
     */
    private fun setupDialogWindow() {
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            // The window is full width and a fixed 550dp tall (1100px at density 2.0), pinned to
            // the bottom, with the default window background replaced by a transparent one.
            lp.height = dpToPx(550f)
            it.attributes = lp
            it.setGravity(Gravity.BOTTOM)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.multi_special_permission_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setupDialogWindow()
        // Rebinds every row each time the dialog returns to the foreground, for example after the
        // user comes back from a settings screen, so bind() runs again with the current
        // permissions.
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        requireView().findViewById<TextView>(ResourceIds.commitBtn).setOnClickListener {
            // Only four types are checked against live system state. Any other type falls to else
            // and is never reported as denied.
            val deniedPermissions = ArrayList<SFPermissionType>()
            permissions.forEach {
                when (it) {
                    SFPermissionType.Notification -> {
                        val isEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
                        if (!isEnabled) {
                            deniedPermissions.add(it)
                        }
                    }
                    SFPermissionType.FloatWindow -> {
                        // Settings.canDrawOverlays exists from API 23, so on older versions
                        // FloatWindow is never added to the denied list.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!(Settings.canDrawOverlays(context))) {
                                deniedPermissions.add(it)
                            }
                        }
                    }
                    SFPermissionType.GPS -> {
                        // Checks whether the GPS provider is switched on, not whether a location
                        // permission is granted.
                        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            deniedPermissions.add(it)
                        }
                    }

                    SFPermissionType.Bluetooth -> {
                        // getDefaultAdapter() returns null on devices without Bluetooth, which
                        // counts as denied just like a switched-off adapter.
                        val adapter = BluetoothAdapter.getDefaultAdapter()
                        if (adapter == null || !adapter.isEnabled) {
                            deniedPermissions.add(it)
                        }
                    }
                    else -> {
                    }
                }
            }
            // onConfirm runs before removal, and receives an empty list when every checked item is
            // on.
            onConfirm?.invoke(deniedPermissions)
            removeFromActivity()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }
}
