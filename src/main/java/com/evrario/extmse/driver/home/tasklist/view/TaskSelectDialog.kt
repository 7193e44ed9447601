/*
 * Builds and shows a non-cancelable dialog that lists task entries as rows, and tapping a row runs
 * that entry's action and then dismisses the dialog. The nested builder collects the host
 * activity, an optional title, a close callback and an ordered list of entries chosen through its
 * add calls, and build copies these into a new dialog instance. The dialog shows itself through
 * the activity's fragment manager, tagged with its class name. It later looks that tag up again,
 * so dismiss only acts on the instance actually registered there. A copy recreated from saved
 * state is dropped in onCreate.
 */
package com.evrario.extmse.driver.home.tasklist.view

import com.evrario.extmse.driver.util.dp2pxApp
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class TaskSelectDialog : DialogFragment() {
    private val layoutRes = R.layout.dialog_select_scan_task
    /**
     * Host activity set by the builder. Dismiss sets it to null, after which showIfNotShowing
     * returns at once, so a dismissed instance cannot be shown again.
     */
    private var activity: FragmentActivity? = null
    /**
     * Starts empty, but build always overwrites it with the builder's title, which stays null
     * unless setTitle was called.
     */
    private var title: CharSequence? = ""
    /**
     * Run when the close icon is tapped. The dialog does not dismiss itself on that tap, so
     * closing is left to this callback.
     */
    private var closeListener: ((TaskSelectDialog) -> Unit)? = null
    private lateinit var taskRecyclerView: RecyclerView
    private lateinit var titleView: TextView
    private lateinit var closeView: ImageView
    /**
     * Rows in display order, filled by build before showing and read by the adapter created in
     * onCreateDialog.
     */
    private val taskItems = ArrayList<TaskEntranceModel>()

    // Shows the dialog unless it is already shown or the host activity can no longer commit transactions
    fun showIfNotShowing() {
        activity?.supportFragmentManager ?: return
        val existedDialog =
                activity?.supportFragmentManager?.findFragmentByTag(TaskSelectDialog::class.java.name)
        // Compares by identity with whatever fragment holds the tag, so a different instance
        // already shown under the same tag does not stop this one from being shown.
        if (existedDialog != this && activity?.isFinishing != true) {
            // Committing a transaction after the state is saved would throw, so the show is
            // skipped instead.
            if (activity?.supportFragmentManager?.isStateSaved == true) return
            show(activity?.supportFragmentManager?.beginTransaction()!!, TaskSelectDialog::class.java.name)
        }
    }



    override fun dismiss() {
        val dialogFragment = activity?.supportFragmentManager?.findFragmentByTag(TaskSelectDialog::class.java.name)
        activity = null
        // Only the instance registered under the tag is dismissed, but the activity reference is
        // cleared above in either case.
        if (dialogFragment == this) {
            super.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy restored by the system has no activity, title, rows or close listener, so it is
        // removed instead of being shown.
        if (savedInstanceState != null) {
            showsDialog = false
            super.dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = getActivity()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var params: WindowManager.LayoutParams? = null
        val mView = inflater.inflate(layoutRes, null)
        taskRecyclerView = mView.findViewById(R.id.taskTypeRv)
        titleView = mView.findViewById(R.id.titleTv)
        closeView = mView.findViewById(R.id.closeIv)
        titleView.text = title
        taskRecyclerView.layoutManager = LinearLayoutManager(activity)
        taskRecyclerView.adapter = object:RecyclerView.Adapter<TaskViewHolder>(){
            override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
                holder.bind(taskItems[position].title, taskItems[position].block)
            }

            override fun getItemCount(): Int {
                return taskItems.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
                return TaskViewHolder(View.inflate(parent.context, R.layout.item_task_entrance, null).apply {
                    // Each row is forced to full width and 80 dp high, converted to pixels by
                    // dp2pxApp.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2pxApp(80f))
                })
            }
        }
        (taskRecyclerView.adapter as RecyclerView.Adapter<*>).notifyDataSetChanged()
        closeView.setOnClickListener {
            closeListener?.invoke(this@TaskSelectDialog)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        val dialog = Dialog(getActivity()!!, R.style.NXDialogStyle)
        dialog.setContentView(mView)
        val windowManager = getActivity()!!.window.windowManager
        val display = windowManager.defaultDisplay
        if (dialog.window != null) {
            params = dialog.window!!.attributes
        }
        // The dialog width is 92% of the display width, truncated; for example, a 1080 px display
        // gives 993 px. If the window is null, params stays null and the width is left unset.
        params?.width = (display.width * 0.92).toInt()
        dialog.window?.attributes = params
        // Together with isCancelable set in build, back presses and outside touches do not close
        // the dialog; it closes through a row tap or whatever the close callback does.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class TaskViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val titleView: TextView = itemView.findViewById(R.id.taskTitleTv)
        fun bind(title: String, block: () -> Unit) {
            titleView.text = title
            // The entry's action runs first, then the dialog dismisses itself, then the click is
            // recorded for tracking.
            itemView.setOnClickListener {
                block()
                dismiss()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }
    }

    class TaskSelectDialogBuilder(val bActivity: FragmentActivity) {
        private var title: CharSequence? = null
        private var closeListener: ((TaskSelectDialog) -> Unit)? = null


        /**
         * All five entries are created when the builder is constructed, reading their titles from
         * the activity's string resources, whether or not they are later added.
         */
        private val obtainTaskItem = run {
            val moduleTitle = bActivity.getString(R.string.obtain_task)
            TaskEntranceModel(title = moduleTitle,
                block = {
                    ScanActivity.start(bActivity, ScanTaskType.GetTask)
                })
        }

        private val transferTaskItem = run {
            val moduleTitle = bActivity.getString(R.string.transfer_task)
            TaskEntranceModel(
                    title = moduleTitle,
                    block = {
                        ScanActivity.start(bActivity, ScanTaskType.Handover)
                    })
        }


        private val loadTaskItem = run {
            val moduleTitle = bActivity.getString(R.string.loading_task)
            TaskEntranceModel(
                    title = moduleTitle,
                    block = {
                        TruckLoadActivity.start(bActivity, 2)
                    })
        }

        private val sealTaskItem = run {
            val moduleTitle = bActivity.getString(R.string.seal_task)
            TaskEntranceModel(
                    title = moduleTitle,
                    block = {
                        TruckSealUpActivity.start(bActivity, "", 2)
                    })
        }

        private val searchTaskItem = run {
            val moduleTitle = bActivity.getString(R.string.search_task)
            TaskEntranceModel(
                    title = moduleTitle,
                    block = {
                        SearchTaskFragment.launch(bActivity)
                    })
        }

        /**
         * Appended in the order the add methods are called, so the same entry added twice appears
         * as two rows.
         */
        private val taskItems = ArrayList<TaskEntranceModel>()

        fun setTitle(string: String) = apply {
            this.title = string
        }

        fun setCloseListener(block: (TaskSelectDialog) -> Unit) = apply {
            this.closeListener = block
        }

        fun addObtainTask(should: Boolean) = apply {
            if (should) {
                taskItems.add(obtainTaskItem)
            }
        }

        fun addTransferTask(should: Boolean) = apply {
            if (should) {
                taskItems.add(transferTaskItem)
            }
        }

        /**
         * Adds two rows under one flag, load first and then seal.
         */
        fun addLoadAndSealTasks(should: Boolean) = apply {
            if (should) {
                taskItems.add(loadTaskItem)
                taskItems.add(sealTaskItem)
            }
        }

        fun addSearchTask(should: Boolean) = apply {
            if (should) {
                taskItems.add(searchTaskItem)
            }
        }

        fun build(): TaskSelectDialog {
            return TaskSelectDialog().apply {
                this.activity = this@TaskSelectDialogBuilder.bActivity
                this.title = this@TaskSelectDialogBuilder.title
                this.closeListener = this@TaskSelectDialogBuilder.closeListener
                this.taskItems.clear()
                // Copies the list, so add calls made on the builder after build do not change this
                // dialog's rows.
                this.taskItems.addAll(this@TaskSelectDialogBuilder.taskItems)
                this.isCancelable = false
            }
        }

    }


}
