/*
 * Shows one station of a delivery run as a card. The constructor inflates the card layout into
 * this view. bindStationInfo then fills the station name, expected time and info text, paints the
 * dot blue, and picks which operation icons to show from a string code. Every branch sets all
 * three icons and the icon row explicitly, so a later bind fully replaces what an earlier bind
 * showed.
 */
package com.evrario.extmse.driver.home.tasklist.deliveringtasklist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.ViewIds

class RunningTaskCardDeliveringView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors both chain here, with null attrs or a zero style, so
     * the layout is inflated once whichever constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Passing this as the root attaches the inflated children directly to this
        // ConstraintLayout, which is why the findViewById calls in bindStationInfo resolve on the
        // card itself.
        View.inflate(
            context,
            R.layout.running_task_card_delivering_view,
            this
        )
    }


    fun bindStationInfo(
        stationName: String,
        expectTimeString: String,
        sortFlag:String?,
        stationInfo:String
    ) {
        findViewById<TextView>(ViewIds.stationNameTv).text = stationName
        findViewById<TextView>(ViewIds.expectArriveTimeTv).text = expectTimeString
        findViewById<View>(ViewIds.dotView).background = resources.getDrawable(R.drawable.shape_round_blue)
        // sortFlag: 0为到达 1为装车 2为卸车 3为装车+卸车
        if(sortFlag!=null && sortFlag in listOf("0", "1", "2", "3")) {
            // For example, "3" shows both the load and unload icons and hides arrive, while each
            // other recognised code shows exactly one icon.
            when (sortFlag){
                "0"->{
                    findViewById<ImageView>(ViewIds.iconArriveTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.iconLoadTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.iconUnloadTv).visibility=View.GONE
                }
                "1"->{
                    findViewById<ImageView>(ViewIds.iconArriveTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.iconLoadTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.iconUnloadTv).visibility=View.GONE
                }
                "2"->{
                    findViewById<ImageView>(ViewIds.iconArriveTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.iconUnloadTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.iconLoadTv).visibility=View.GONE
                }
                "3"->{
                    findViewById<ImageView>(ViewIds.iconArriveTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.iconUnloadTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.iconLoadTv).visibility=View.VISIBLE
                }
            }
            findViewById<LinearLayout>(ViewIds.sortFlagLl).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.stationInfoTv).text = stationInfo
        } else{
            // This branch runs for null, an empty string, or any other value such as "4" or " 1".
            // The whole icon row is hidden, but stationInfoTv still receives stationInfo, just as
            // in the recognised branch.
            findViewById<ImageView>(ViewIds.iconArriveTv).visibility=View.GONE
            findViewById<ImageView>(ViewIds.iconUnloadTv).visibility=View.GONE
            findViewById<ImageView>(ViewIds.iconLoadTv).visibility=View.GONE
            findViewById<LinearLayout>(ViewIds.sortFlagLl).visibility = View.GONE
            findViewById<TextView>(ViewIds.stationInfoTv).text = stationInfo
        }
    }
}
