/*
 * Inflates a toast layout with an icon and a text, puts it into a centred ToastQueue and shows it
 * for a duration given in milliseconds.
 */
package app.toast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes

class ToastContentView(
    context: Context,
    @DrawableRes iconRes: Int,
    message: String
){
    private val toast = ToastQueue(context)
    private val icon: ImageView
    private val text: TextView
    init {
        val container = LayoutInflater.from(context).inflate(R.layout.lib_ui_view_toast_success,null)
        toast.view = container
        toast.setPosition(Gravity.CENTER,0,0)

        icon = container.findViewById(R.id.iv_icon)
        text = container.findViewById(R.id.tv_content)

        // An icon resource of 0 hides the icon view; an empty message leaves whatever text the
        // layout already has.
        if (iconRes!=0){
            icon.setImageResource(iconRes)
        }else{
            icon.visibility = View.GONE
        }

        if(message.isNotEmpty()){
            text.text = message
        }
    }

    fun show(duration:Int){
        toast.setDuration(duration)
        toast.show()
    }
}
