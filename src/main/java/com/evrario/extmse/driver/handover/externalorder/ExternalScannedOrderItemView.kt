/*
 * A list row that shows a box code and, for parent items, a weight field limited to one decimal
 * place. A TextWatcher normalises the text on each change. It reports only settled values through
 * textChangeCallBack, together with position; the adapter sets both of these. Each correction
 * calls setText, which re-enters the watcher, and the early returns stop the current pass so that
 * only the corrected text is reported. bind decides which weight views are shown and loads the
 * model's weight, showing "0" as an empty field.
 */
package com.evrario.extmse.driver.handover.externalorder

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.model.BoxCodeSet

class ExternalScannedOrderItemView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var weightEt : EditText? = null
    var position = 0
    var textChangeCallBack : ((String, Int)  -> Unit)? = null

    init {
        inflate(context, R.layout.item_external_delivery_operation, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        weightEt = findViewById(R.id.weightEt)

        weightEt?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // One leading zero is dropped unless a dot follows it. The re-entered watcher
                // repeats this, so "007" becomes "07" and then "7", while "0.5" is kept.
                if (s!= null && s.length > 1 && s[0] == '0' && s[1] != '.'){
                    weightEt?.setText(s.subSequence(1, s.length).toString())
                    return
                } else {
                    // The cursor moves to the end after typing and after any correction made in an
                    // earlier pass.
                    weightEt?.setSelection(s?.length ?: 0)
                }

                val temp = s.toString()
                if (temp.contains(".")) {
                    val posDot = temp.indexOf(".")
                    if (s != null) {
                        // This counts the digits after the dot. For "1.23", 4 - 1 - 1 = 2, which
                        // exceeds 1, so the text is cut to "1.2".
                        if (s.length - 1 - posDot > 1) {
                            val newStr = temp.subSequence(0, posDot + 1 + 1).toString()
                            weightEt?.setText(newStr)
                            weightEt?.setSelection(newStr.length)
                            return
                        }
                    }

                    val trim = temp.trim().substring(0)
                    // A lone dot becomes "0." so that the field never holds a bare separator.
                    if (trim == ".") {
                        val tempStr = "0$s"
                        weightEt?.setText(tempStr)
                        weightEt?.setSelection(tempStr.length)
                        return
                    }
                }
                // This line is reached only when no correction was needed, so the adapter sees
                // each final text once.
                textChangeCallBack?.invoke(temp, position)
            }

        })

    }

    fun bind(model: BoxCodeSet.BoxCodeTaskItemModel, weightEditable : Boolean){
        val titleTv = findViewById<TextView>(ViewIds.titleTv)
        titleTv.text = model.scan_code
        if (model.checkIsParent()){
            findViewById<ImageView>(ViewIds.iconIv).isSelected = true
            titleTv.isSelected = true
            findViewById<LinearLayout>(ViewIds.weightLl).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(ViewIds.iconIv).isSelected = false
            titleTv.isSelected = false
            findViewById<LinearLayout>(ViewIds.weightLl).visibility = View.GONE
        }

        // When the weight is not editable, the title view shows the model weight with a kg suffix
        // in place of the input field.
        if (weightEditable){
            findViewById<TextView>(ViewIds.weightTitleTv).visibility = View.VISIBLE
            weightEt?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.unitTv).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.weightTitleTv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.weightTitleTv).text = "${model.weight.orEmpty()}kg"
            weightEt?.visibility = View.GONE
            findViewById<TextView>(ViewIds.unitTv).visibility = View.GONE
        }


        // The field is filled in both modes. Null, empty and "0" all show as blank, which the
        // adapter treats as a missing weight.
        if (model.weight != "0" && !model.weight.isNullOrEmpty()){
            weightEt?.setText(model.weight)
        } else {
            weightEt?.setText("")
        }

    }

}
