/*
 * Shows a task card before the task starts. The constructor inflates the card layout into this
 * view, and bindTaskCard fills the start and end station names, the station count text and the
 * expected time. It then sets an operation-icon row for each end of the route. The start and end
 * rows are driven by separate status codes through the same logic on separate views, so either row
 * can be shown while the other is hidden. Each branch sets every icon and its row container, so a
 * later bind replaces all earlier visibility.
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

class RunningTaskCardUnstartView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so inflation happens exactly once per instance
     * whichever one creates the view.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with this as the root makes the layout's views children of this card, which
        // lets bindTaskCard find them by id on the card itself.
        View.inflate(
            context,
            R.layout.running_task_card_unstart_view,
            this
        )
    }

    /**
     * The four text fields are set unconditionally. Only startStatus and endStatus may be null,
     * and they decide icon visibility rather than any text.
     */
    fun bindTaskCard(
        startStationName: String,
        endStationName: String,
        startStatus: String?,
        endStatus: String?,
        stationCountInfo: String,
        expectTimeString: String
    ) {
        findViewById<TextView>(ViewIds.startStationNameTv).text = startStationName
        findViewById<TextView>(ViewIds.endStationNameTv).text = endStationName
        findViewById<TextView>(ViewIds.stationCountTv).text = stationCountInfo
        findViewById<TextView>(ViewIds.expectTimeTv).text = expectTimeString
        //起始站
        if (startStatus != null && startStatus in listOf("0", "1", "2", "3")){
          // Codes map the same way as for the end station below: "0" shows arrive, "1" shows load,
          // "2" shows unload, and "3" shows load and unload together with arrive hidden.
          when (startStatus){
              "0"->{
                  findViewById<ImageView>(ViewIds.starticonArriveTv).visibility=View.VISIBLE
                  findViewById<ImageView>(ViewIds.starticonLoadTv).visibility=View.GONE
                  findViewById<ImageView>(ViewIds.starticonUnloadTv).visibility=View.GONE
              }
              "1"->{
                  findViewById<ImageView>(ViewIds.starticonLoadTv).visibility=View.VISIBLE
                  findViewById<ImageView>(ViewIds.starticonUnloadTv).visibility=View.GONE
                  findViewById<ImageView>(ViewIds.starticonArriveTv).visibility=View.GONE
              }
              "2"->{
                  findViewById<ImageView>(ViewIds.starticonUnloadTv).visibility=View.VISIBLE
                  findViewById<ImageView>(ViewIds.starticonLoadTv).visibility=View.GONE
                  findViewById<ImageView>(ViewIds.starticonArriveTv).visibility=View.GONE
              }
              "3"->{
                  findViewById<ImageView>(ViewIds.starticonUnloadTv).visibility=View.VISIBLE
                  findViewById<ImageView>(ViewIds.starticonLoadTv).visibility=View.VISIBLE
                  findViewById<ImageView>(ViewIds.starticonArriveTv).visibility=View.GONE
              }
          }
            findViewById<LinearLayout>(ViewIds.startStationFlagLl).visibility=View.VISIBLE
        }else{
            // This branch runs for null, empty or unknown codes such as "4". All three start icons
            // and the start row are hidden.
            findViewById<ImageView>(ViewIds.starticonUnloadTv).visibility=View.GONE
            findViewById<ImageView>(ViewIds.starticonLoadTv).visibility=View.GONE
            findViewById<ImageView>(ViewIds.starticonArriveTv).visibility=View.GONE
            findViewById<LinearLayout>(ViewIds.startStationFlagLl).visibility=View.GONE

        }
        // This check is independent of startStatus. For example, startStatus "2" with endStatus
        // null shows the start row with only its unload icon and hides the end row.
        if (endStatus !=null && endStatus in listOf("0", "1", "2", "3")){
            when (endStatus){
                "0"->{
                    findViewById<ImageView>(ViewIds.endiconLoadTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.endiconUnloadTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.endiconArriveTv).visibility=View.VISIBLE
                }
                "1"->{
                    findViewById<ImageView>(ViewIds.endiconLoadTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.endiconUnloadTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.endiconArriveTv).visibility=View.GONE
                }
                "2"->{
                    findViewById<ImageView>(ViewIds.endiconUnloadTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.endiconLoadTv).visibility=View.GONE
                    findViewById<ImageView>(ViewIds.endiconArriveTv).visibility=View.GONE
                }
                "3"->{
                    findViewById<ImageView>(ViewIds.endiconUnloadTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.endiconLoadTv).visibility=View.VISIBLE
                    findViewById<ImageView>(ViewIds.endiconArriveTv).visibility=View.GONE
                }
            }
            // The end row is shown only after one of the four recognised codes has set its icons.
            findViewById<LinearLayout>(ViewIds.endStationFlagLl).visibility=View.VISIBLE
        }else{
            findViewById<ImageView>(ViewIds.endiconUnloadTv).visibility=View.GONE
            findViewById<ImageView>(ViewIds.endiconLoadTv).visibility=View.GONE
            findViewById<ImageView>(ViewIds.endiconArriveTv).visibility=View.GONE
            findViewById<LinearLayout>(ViewIds.endStationFlagLl).visibility=View.GONE
        }
    }
}
