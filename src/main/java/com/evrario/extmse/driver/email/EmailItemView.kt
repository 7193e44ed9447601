/*
 * Renders one email row with an underline, delete and edit icons, and a confirm text, and switches
 * between a read-only layout and an editing layout. Assigning viewModel rebinds the text, the
 * underline colour, the focus state and the click listeners. The row never flips its own isEditing
 * flag. Delete, edit and confirm are reported through the callbacks with the row index. The layout
 * changes mode only when a ViewModel with a different isEditing value is assigned.
 */
package com.evrario.extmse.driver.email

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extensions.gone
import app.extensions.invisible
import app.extensions.sf
import app.extensions.visible
import app.toast.ToastFacade
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds
import com.evrario.extmse.driver.base.getColor2
import com.evrario.extmse.driver.util.DensityUtils

class EmailItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.view_email_item, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setPadding(DensityUtils.dp2pxApp(15f), 0, 0, 0)
    }

    /**
     * Each assignment rebinds the whole row. Changing a field of the current model alone does not
     * refresh the view.
     */
    var viewModel: ViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    private fun bindViewModel() {
        viewModel?.let { model ->

            // 渲染email
            findViewById<EditText>(ViewIds.emailEt).setText(model.email)
            // 渲染下方的line
            findViewById<View>(ViewIds.lineView).setBackgroundColor(if (model.isHighLight) getColor2(R.color.color_1d76df) else getColor2(R.color.color_e6e6e6))

            // 展示正确的文字状态
            updateFocusState()

            // 处理删除操作
            findViewById<ImageView>(ViewIds.deleteIv).setOnClickListener {
                // Listeners read viewModel at click time rather than using the model captured at
                // bind time, so they use the latest assigned model's callback and index. The 0
                // fallback applies only if viewModel is null by then.
                viewModel?.let {
                    it.onDeleteCallback(viewModel?.index ?: 0)
                }
            }

            // 处理编辑操作
            findViewById<ImageView>(ViewIds.editTv).setOnClickListener {
                viewModel?.let {
                    it.onEditCallback(findViewById(ViewIds.emailEt), viewModel?.index ?: 0)
                }
            }

            // 处理取消操作
            findViewById<TextView>(ViewIds.cancelTv).setOnClickListener {
                val emailAddress = findViewById<EditText>(ViewIds.emailEt).text
                // 验证邮箱的格式
                val matchesEmail = Regex("^[\\w\\.-]+@[a-zA-Z\\d-]+(\\.[a-zA-Z\\d-]+)*\\.[a-zA-Z\\d-]{2,}$").matches(emailAddress)

                // When the address fails the check, the model keeps its old email and no callback
                // runs, so the row stays as it is.
                if (!matchesEmail) {
                    ToastFacade.showWarning("邮箱格式不符")
                } else {
                    viewModel?.let {
                        // The typed text is stored in the model before the callback fires, so the
                        // owner can read the confirmed address from the model.
                        it.email = findViewById<EditText>(ViewIds.emailEt).text.toString()
                    }
                    viewModel?.run {
                        this.onCancelCallback(viewModel?.index ?: 0)
                    }
                }
            }
        }
    }

    private fun updateFocusState() {
        if (viewModel?.isEditing == true) {
            // Focusability is switched on before requestFocus because a view that is not focusable
            // cannot take focus.
            findViewById<EditText>(ViewIds.emailEt).isFocusable = true
            findViewById<EditText>(ViewIds.emailEt).isFocusableInTouchMode = true
            findViewById<EditText>(ViewIds.emailEt).requestFocus()//获取焦点 光标出现
            if (findViewById<EditText>(ViewIds.emailEt).text.isNotEmpty()) {
                findViewById<EditText>(ViewIds.emailEt).setSelection(findViewById<EditText>(ViewIds.emailEt).text.length)//将光标移至文字末尾
            }
            findViewById<TextView>(ViewIds.cancelTv).sf().visible()
            // Invisible rather than gone, so both icons keep their layout space while confirm is
            // shown.
            findViewById<ImageView>(ViewIds.deleteIv).sf().invisible()
            findViewById<ImageView>(ViewIds.editTv).sf().invisible()
        } else {
            findViewById<EditText>(ViewIds.emailEt).isFocusableInTouchMode = false
            findViewById<EditText>(ViewIds.emailEt).isFocusable = false
            findViewById<TextView>(ViewIds.cancelTv).sf().gone()
            findViewById<ImageView>(ViewIds.deleteIv).sf().visible()
            findViewById<ImageView>(ViewIds.editTv).sf().visible()
        }
    }
    data class ViewModel(var email: String,
                           var isHighLight: Boolean,
                           var isEditing: Boolean,
                           val index: Int,
                           val onDeleteCallback: (index: Int) -> Unit,//删除回调
                           val onEditCallback: (editText: EditText, index: Int) -> Unit,//编辑回调
                           val onCancelCallback: (index: Int?) -> Unit//确认输入内容回调
    )
}
