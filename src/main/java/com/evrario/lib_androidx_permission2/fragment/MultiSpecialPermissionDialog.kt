/*
 * Shows a dialog pinned to the bottom of the screen that the user cannot cancel. It lists
 * settings-level permission types in a RecyclerView, one row per entry in permissions. When the
 * commit button is pressed, it checks each listed type against the live system state and passes
 * the ones still switched off to confirmCallback, then removes itself. permissions feeds both the
 * row list and this final check. Each onResume reapplies the window layout and rebinds the rows,
 * so the rows are refreshed when the user comes back from system settings.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib_androidx_permission2.R
import com.evrario.lib_androidx_permission2.SFPermissionType
import com.evrario.lib_androidx_permission2.adapter.CommonViewHolder
import com.evrario.lib_androidx_permission2.widget.SpecialPermissionItemView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.base.BaseApplication

class MultiSpecialPermissionDialog : DialogFragment() {
    /**
     * The caller fills this before showing the dialog. The adapter reads it directly, so later
     * changes appear only when notifyDataSetChanged runs, which happens in onResume.
     */
    var permissions = mutableListOf<SFPermissionType>()

    /**
     * Receives only the types that are still disabled at commit time; an empty list means every
     * checked type is on. If this is null, the dialog simply closes.
     */
    var confirmCallback: ((List<SFPermissionType>) -> Unit)? = null
    /**
     * Built on first access, which happens in setupRecyclerView or onResume, after the fragment is
     * attached.
     */
    private val adapter by lazy {
        object : RecyclerView.Adapter<CommonViewHolder<SpecialPermissionItemView>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder<SpecialPermissionItemView> {
                return CommonViewHolder(SpecialPermissionItemView(requireContext()).apply {
                    // Each row is a fixed 50dp tall; at density 2.0 that becomes 100 px through
                    // dpToPx.
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50f))
                })
            }

            override fun onBindViewHolder(holder: CommonViewHolder<SpecialPermissionItemView>, position: Int) {
                holder.view.bind(permissions[position])
            }

            override fun getItemCount() = permissions.size

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.multi_special_permission_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Window attributes are applied here rather than in onCreateView, because the dialog's
        // window exists by this point.
        configureWindow()
        // Rebinds every row so that settings the user changed elsewhere show up on return.
        adapter.notifyDataSetChanged()
    }


    private fun configureWindow() {
        // Back presses and outside touches do not close the dialog, so the commit button is the
        // only way out.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.let {
            val lpWindow = it.attributes
            lpWindow.width = LinearLayout.LayoutParams.MATCH_PARENT
            // The height is fixed at 550dp regardless of row count; at density 3.0 that is 1650
            // px.
            lpWindow.height = dpToPx(550f)
            it.attributes = lpWindow
            it.setGravity(Gravity.BOTTOM)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        view.findViewById<TextView>(R.id.commitBtn).setOnClickListener { clickedView ->
            val list = mutableListOf<SFPermissionType>()
            // Only Notification, GPS, Bluetooth and FloatWindow are checked; any other type falls
            // to else and is never reported as disabled.
            permissions.forEach {
                when (it) {
                    SFPermissionType.Notification -> {
                        val notificationManager = NotificationManagerCompat.from(requireContext())
                        val isOpened: Boolean = notificationManager.areNotificationsEnabled()
                        if (!isOpened) {
                            list.add(SFPermissionType.Notification)
                        }
                    }
                    SFPermissionType.GPS -> {
                        val systemService =
                            requireContext().getSystemService(Context.LOCATION_SERVICE)
                        // With no location service, the click is tracked and the exception is
                        // thrown, so neither the callback nor the dismiss runs.
                        if (systemService == null) {
                            val exception = NullPointerException("null cannot be cast to non-null type android.location.LocationManager")
                            UatuViewTrackingManager.trackViewOnClick(clickedView)
                            throw exception
                        }
                        val locationManager = systemService as LocationManager
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            list.add(SFPermissionType.GPS)
                        }
                    }
                    SFPermissionType.Bluetooth -> {
                        val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
                        // A null default adapter, meaning there is no Bluetooth hardware, is
                        // treated the same as Bluetooth being off.
                        if (adapter == null || !adapter.isEnabled) {
                            list.add(SFPermissionType.Bluetooth)
                        }
                    }
                    SFPermissionType.FloatWindow -> {
                        // Below API 23 the overlay type is never added, so it counts as allowed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(context)) {
                                list.add(SFPermissionType.FloatWindow)
                            }
                        }
                    }
                    else -> {}
                }
            }

            // The callback runs before removal, while the fragment is still attached; click
            // tracking happens last.
            confirmCallback?.invoke(list)
            dismissSelf()
            UatuViewTrackingManager.trackViewOnClick(clickedView)
        }
    }

    private fun setupRecyclerView() {
        val permissionRecyclerView = requireView().findViewById<RecyclerView>(R.id.permissionRv)
        permissionRecyclerView.layoutManager = LinearLayoutManager(activity)
        permissionRecyclerView.adapter = adapter
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 50dp at density
     * 2.75 gives 137.5 + 0.5 = 138 px. It uses the application's display density, not the
     * activity's.
     */
    fun dpToPx(dp: Float): Int {
        val scale: Float = (BaseApplication.instance.resources.displayMetrics.density)
        return (dp * scale + 0.5f).toInt()
    }

    private fun dismissSelf() {
        // Removes the fragment through a transaction instead of dismiss(). commitAllowingStateLoss
        // lets the removal go through even after the activity has saved its state.
        requireActivity().supportFragmentManager.beginTransaction().let {
            it.remove(this)
            it.commitAllowingStateLoss()
        }
    }
}
