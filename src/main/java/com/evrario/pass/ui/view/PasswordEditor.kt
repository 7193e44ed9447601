/*
 * A password input view that inflates a layout holding a QuickDelEditView and a toggle ImageView,
 * with quick delete turned off. The text starts masked by PasswordTransformationMethod; each
 * toggle click switches to HideReturnsTransformationMethod or back, changes the icon, moves the
 * cursor to the end and reports the click. Every child lookup goes through getChildView, which
 * caches views by id after the first findViewById, so the layout must be inflated before any
 * lookup.
 */
package com.evrario.pass.ui.view

import android.content.Context
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.evrario.lib_ui_view_quickdel_edittext.QuickDelEditView
import com.evrario.pass.ui.R
import com.evrario.pass.ui.ResourceIds
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PasswordEditor : FrameLayout {

    /**
     * 每一个密码规则，输入模式：隐藏or全显的映射Map
     * 当前可用InputType Map
     */
    private var availTypeMap: HashMap<TransformationMethod, TransformationMethod>? = null
    /**
     * 输入模式对应显示的图片映射Map
     */
    private var btnResMap: HashMap<TransformationMethod, Int>? = null

    /**
     * Created on first use by getChildView; it maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    /**
     * Inflation must come first, because the later steps look up children that exist only after
     * it.
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.lib_pass_custom_password_editor, this)
        (getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).setQuickDelEnable(false)
        initTransformationMaps()
        setupVisibilityToggle()
    }

    private fun initTransformationMaps() {
        availTypeMap = HashMap()
        // Each method maps to the other one, so a lookup gives the mode to switch to.
        availTypeMap?.put(HideReturnsTransformationMethod.getInstance(), PasswordTransformationMethod.getInstance())
        availTypeMap?.put(PasswordTransformationMethod.getInstance(), HideReturnsTransformationMethod.getInstance())
        btnResMap = HashMap()
        btnResMap?.put(HideReturnsTransformationMethod.getInstance(), R.drawable.lib_pass_icon_input_visible)
        btnResMap?.put(PasswordTransformationMethod.getInstance(), R.drawable.lib_pass_icon_input_invisible)
    }

    private fun setupVisibilityToggle() {
        (this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).transformationMethod = PasswordTransformationMethod.getInstance()
        (getChildView(ResourceIds.btnSwitchVisible) as ImageView).setOnClickListener {
            // The current mode is read from the view, so the toggle follows any change made
            // elsewhere; getInstance returns a shared singleton, so == matches it.
            val transformationMethod = (this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).transformationMethod
            // Masked text becomes plain and shows the invisible icon; any other mode, including
            // one set from outside, becomes masked with the visible icon.
            if (PasswordTransformationMethod.getInstance() == transformationMethod) {
                (this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).transformationMethod = HideReturnsTransformationMethod.getInstance()
                (this.getChildView(ResourceIds.btnSwitchVisible) as ImageView).setImageResource(R.drawable.lib_pass_icon_input_invisible)
            } else {
                (this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).transformationMethod = PasswordTransformationMethod.getInstance()
                (this.getChildView(ResourceIds.btnSwitchVisible) as ImageView).setImageResource(R.drawable.lib_pass_icon_input_visible)
                (this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).setSelection((this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).text?.length ?: 0)
            }
            (this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).setSelection((this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView).text?.length
                    ?: 0)
            // The cursor was just moved to the end because changing the transformation can reset
            // the selection; the click is reported last.
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * The cast has no null check, so it throws if the layout lacks the editor.
     */
    val editor: QuickDelEditView
        get() = this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView

    val editableText: Editable
        get() {
            // The cast is nullable, so a missing editor gives a new empty Editable, and edits to
            // it reach no view.
            val edit = this.getChildView(ResourceIds.editPasswordEt) as QuickDelEditView?
            return edit?.editableText ?: Editable.Factory.getInstance().newEditable("")
        }

    fun getChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A cached null looks the same as a miss, so an id that was not found is searched again on
        // every call.
        var view = viewCache?.let { it[id] }
        if (view == null) {
            view = this.findViewById(id)
            viewCache?.put(id, view)
        }

        return view
    }
}
