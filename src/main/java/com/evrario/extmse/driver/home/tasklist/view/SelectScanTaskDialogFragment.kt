/*
 * Shows a non-cancelable dialog that lists task entrances, each of which starts a screen when
 * tapped. The Builder collects entrances in the order its with-methods are called. build copies
 * them, along with the title, callback and host activity, into a new fragment. showSafely adds the
 * fragment under its class-name tag only when the host can still take a transaction. Tapping a row
 * runs that entrance's action and then dismisses the dialog, while the close icon only runs the
 * callback.
 */
package com.evrario.extmse.driver.home.tasklist.view

import com.evrario.extmse.driver.util.dp2pxApp
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.home.searchtask.SearchTaskFragment
import com.evrario.extmse.driver.home.truckload.TruckLoadActivity
import com.evrario.extmse.driver.home.trucksealup.TruckSealUpActivity
import com.evrario.extmse.driver.scan.ScanActivity
import com.evrario.extmse.driver.scan.ScanTaskType

class SelectScanTaskDialogFragment: DialogFragment() {

    /**
     * Each with-method appends to the list, so the call order sets the row order, and calling one
     * twice with true adds a duplicate row.
     */
    class Builder(bActivity: FragmentActivity) {

        private val activity: FragmentActivity = bActivity
        private var title: CharSequence? = null
        private var callback: ((SelectScanTaskDialogFragment) -> Unit)? = null
        /**
         * The titles are read from the activity when the Builder is constructed, but each lambda
         * starts its screen only when its row is tapped, using the activity captured here.
         */
        private val getTaskEntrance =
            TaskEntranceModel(activity.getString(R.string.obtain_task)) { ScanActivity.start(
                activity,
                ScanTaskType.GetTask
            )
            }
        private val transferEntrance =
            TaskEntranceModel(activity.getString(R.string.transfer_task)) {
                ScanActivity.start(activity, ScanTaskType.Handover)
            }
        private val loadingEntrance =
            TaskEntranceModel(activity.getString(R.string.loading_task)) {
                TruckLoadActivity.start(
                    activity,
                    2
                )
            }
        private val sealEntrance =
            TaskEntranceModel(activity.getString(R.string.seal_task)) {
                TruckSealUpActivity.start(
                    activity,
                    "",
                    2
                )
            }
        private val searchEntrance =
            TaskEntranceModel(activity.getString(R.string.search_task)) {
                SearchTaskFragment.launch(activity)
            }
        private val entrances: ArrayList<TaskEntranceModel> = arrayListOf()

        fun getActivity() = activity

        fun withGetTask(withTask: Boolean): Builder {
            if (withTask) entrances.add(getTaskEntrance)
            return this
        }

        fun withTransfer(withTransfer: Boolean): Builder {
            if (withTransfer) entrances.add(transferEntrance)
            return this
        }

        /**
         * One flag adds two rows, loading first and then seal.
         */
        fun withLoadingAndSeal(withLoadingAndSeal: Boolean): Builder {
            if (withLoadingAndSeal) {
                entrances.add(loadingEntrance)
                entrances.add(sealEntrance)
            }
            return this
        }

        fun withSearch(withSearch: Boolean): Builder {
            if (withSearch) entrances.add(searchEntrance)
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setCallback(callback: (SelectScanTaskDialogFragment) -> Unit): Builder {
            this.callback = callback
            return this
        }

        /**
         * 构造Dialog
         */
        fun build(): SelectScanTaskDialogFragment {
            // The entrances are copied rather than shared, so later with-calls on this Builder do
            // not change a dialog that is already built.
            return SelectScanTaskDialogFragment().apply {
                this.activity = this@Builder.getActivity()
                this.title = this@Builder.title
                this.callback = this@Builder.callback
                this.entrances.clear()
                this.entrances.addAll(this@Builder.entrances)
                this.isCancelable = false
            }
        }
    }

    private val layoutRes: Int = R.layout.dialog_select_scan_task
    /**
     * The host is kept in this field because showSafely needs a fragment manager before the
     * fragment is attached. dismiss clears it, so a dismissed instance can no longer show itself.
     */
    private var activity: FragmentActivity? = null
    private var title: CharSequence? = ""

    private var callback: ((SelectScanTaskDialogFragment) -> Unit)? = null

    private var entrances: ArrayList<TaskEntranceModel> = arrayListOf()

    private lateinit var titleTv: TextView

    private lateinit var closeIv: ImageView

    private lateinit var rv: RecyclerView

    fun showSafely() {
        if (activity?.supportFragmentManager == null) {
            return
        }
        val fragment = activity?.supportFragmentManager?.findFragmentByTag(SelectScanTaskDialogFragment::class.java.name)
        // The dialog is skipped if this instance is already registered under the tag, or if the
        // host is finishing, or if its state is saved, since committing a transaction after the
        // state is saved throws IllegalStateException.
        if (fragment != this && activity?.isFinishing != true && activity?.supportFragmentManager?.isStateSaved != true) {
            show(activity?.supportFragmentManager?.beginTransaction()!!, SelectScanTaskDialogFragment::class.java.name)
        }
    }

    override fun dismiss() {
        // The lookup runs before the field is cleared. super.dismiss runs only when this instance
        // owns the tag, so dismissing an instance that was never shown just drops the reference.
        val fragment = activity?.supportFragmentManager?.findFragmentByTag(SelectScanTaskDialogFragment::class.java.name)
        activity = null
        if (fragment == this) {
            super.dismiss()
        }
    }

    @SuppressLint("ClickableViewAccessibility", "InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // getActivity() here is the fragment's host, not the private field. The view is inflated
        // without a parent, which is why InflateParams is suppressed.
        val inflater = getActivity()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(
            layoutRes,
            null
        )

        rv = view.findViewById(R.id.taskTypeRv)
        titleTv = view.findViewById(R.id.titleTv)
        closeIv = view.findViewById(R.id.closeIv)

        titleTv.text = title
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = object : RecyclerView.Adapter<EntranceViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntranceViewHolder {
                return EntranceViewHolder(View.inflate(parent.context, R.layout.item_task_entrance, null).apply {
                    // Inflating with a null root drops the item layout's own root params, so the
                    // row height is fixed here at 80dp.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(80f))
                })
            }

            override fun getItemCount(): Int {
                return entrances.size
            }

            override fun onBindViewHolder(holder: EntranceViewHolder, position: Int) {
                holder.bind(entrances[position].title, entrances[position].block)
            }
        }
        rv.adapter!!.notifyDataSetChanged()
        closeIv.setOnClickListener {
            // Closing does not dismiss the dialog by itself; the callback receives this fragment
            // and decides what to do.
            callback?.invoke(this)
        }

        val dialog = Dialog(getActivity()!!, R.style.NXDialogStyle)
        dialog.setContentView(view)

        val defaultDisplay = getActivity()!!.window.windowManager.defaultDisplay
        val dialogWindow = dialog.window
        val layoutParams = dialogWindow?.attributes
        // The dialog takes 92 percent of the screen width, truncated to whole pixels; for example,
        // 1080 px gives 993.
        layoutParams?.width = (defaultDisplay.width * 0.92).toInt()
        dialogWindow?.attributes = layoutParams
        // Both flags are set so that neither the back key nor a tap outside can close the dialog;
        // only a row or the callback can.
        dialog.setCancelable(false)

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }


    /**
     * This is an inner class so that a row click can call the enclosing fragment's dismiss.
     */
    inner class EntranceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val taskTitleView: TextView = itemView.findViewById(R.id.taskTitleTv)

        fun bind(title: String, onItemClick: () -> Unit) {
            taskTitleView.text = title
            // The action runs before dismiss. Because it uses the Builder's captured activity,
            // clearing the fragment's field in dismiss does not affect the launch.
            itemView.setOnClickListener {
                onItemClick()
                dismiss()
            }
        }
    }
}
