/*
 * Renders one package entry from the view_package_card layout and passes user input out through
 * callbacks. Each update call rewrites every field, rewires every click listener and rebuilds the
 * thermometer rows, so a card can be reused for another model by calling update again. Every
 * callback carries the model's id, which tells the owner which package an event belongs to. The
 * view keeps only one piece of state: its text watchers, held per EditText so that the next update
 * can detach them before it writes new text.
 */
package com.evrario.extmse.driver.collectsendtask.pack.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

/**
 * One package of the pack-without-task form: its waybill, temperature box and thermometers. The
 * view only shows a [PackageCardViewModel] and reports input; PackageFragment changes the model.
 */
class PackageCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * The id defaults to 0, so cards built without one report the same id to every callback.
     * temperatureGauge is a val, so the list is changed in place rather than swapped.
     */
    class PackageCardViewModel(val id: Int = 0) {
        var waybillId: String = ""
        val temperatureGauge: ArrayList<String> = arrayListOf()
        var temperatureBox: String = ""
        var temperatureBoxIsReturn: String = ""
        var temperatureGaugeIsExpend: Boolean = false
    }

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_package_card, this)
    }

    fun update(
        model: PackageCardViewModel,
        onWaybillInput: (Int, String) -> Unit,
        onBoxCodeInput: (Int, String) -> Unit,
        onGaugeInput: (Int, String) -> Unit,
        onDeleteGauge: (Int, String) -> Unit,
        openWaybillScan: (Int) -> Unit,
        openBoxScan: (Int) -> Unit,
        openGaugeScan: (Int) -> Unit,
        onClickExpend: (Int, Boolean) -> Unit,
        onClickDelete: (Int) -> Unit
    ) {
        bindInput(findViewById(ViewIds.waybillEt), model.waybillId) { onWaybillInput(model.id, it) }
        bindInput(findViewById(ViewIds.packTemperatureBoxEt), model.temperatureBox) { onBoxCodeInput(model.id, it) }
        findViewById<TextView>(ViewIds.packTemperatureGaugeAddTv).setOnClickListener {
            // The add button reads the gauge field's text when it is clicked. That field has no
            // watcher, and update never clears it.
            onGaugeInput(model.id, findViewById<EditText>(ViewIds.packTemperatureGaugeEt).text.toString())
        }
        findViewById<TextView>(ViewIds.packWaybillScanTv).setOnClickListener { openWaybillScan(model.id) }
        findViewById<TextView>(ViewIds.packTemperatureBoxScanTv).setOnClickListener { openBoxScan(model.id) }
        findViewById<TextView>(ViewIds.packTemperatureGaugeScanTv).setOnClickListener { openGaugeScan(model.id) }
        findViewById<TextView>(ViewIds.deleteTv).setOnClickListener { onClickDelete(model.id) }

        // Folded, the card lists the first two thermometers; the expand control shows past two.
        val gauges = findViewById<LinearLayout>(ViewIds.packTemperatureGaugeLlt)
        gauges.removeAllViews()
        // take(2) on a list of one or none returns the list whole. With five gauges, two rows are
        // built while folded and all five when expanded.
        val shown = if (model.temperatureGaugeIsExpend) model.temperatureGauge else model.temperatureGauge.take(2)
        shown.forEach { code ->
            gauges.addView(ScanDelItemView(context).apply {
                scanDelViewModel = ScanDelItemView.ScanDelViewModel(code) { onDeleteGauge(model.id, it.content) }
            })
        }
        findViewById<ExpendView>(ViewIds.temperatureGaugeExpendView).apply {
            visibility = if (model.temperatureGauge.size > 2) View.VISIBLE else View.GONE
            expend = model.temperatureGaugeIsExpend
            // The listener reports the flag as it stands at click time. This view never flips it,
            // so the card changes only after the callback alters the model and update runs again.
            setExpendListener { onClickExpend(model.id, model.temperatureGaugeIsExpend) }
        }
    }

    private val inputWatchers = HashMap<EditText, TextWatcher>()

    private fun bindInput(editText: EditText, value: String, onInput: (String) -> Unit) {
        // The old watcher must come off first. Otherwise setText below would report the model's
        // own value back as user input through the previous callback.
        inputWatchers.remove(editText)?.let { editText.removeTextChangedListener(it) }
        editText.setText(value)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onInput(s?.toString() ?: "")
            }
        }
        inputWatchers[editText] = watcher
        // The watcher is added only after setText, so it fires on user edits, not on the value
        // just written.
        editText.addTextChangedListener(watcher)
    }
}
