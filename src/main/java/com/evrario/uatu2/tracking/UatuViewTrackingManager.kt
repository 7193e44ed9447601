/*
 * Records a click on a view. It gathers the view's page, id string, tag, list index and text
 * through ViewUtil, sends them to Uatu2 as a Click operation log, and writes the same details to
 * the error log.
 */
package com.evrario.uatu2.tracking

import android.util.Log
import android.view.View
import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.helper.ViewUtil
import com.evrario.uatu2.model.uelog.Uatu2OperationLog
import com.evrario.uatu2.model.uelog.Uatu2OperationType

object UatuViewTrackingManager {

    fun trackViewOnClick(view: View?){
        view ?: return
        val now = System.currentTimeMillis()
        val pageName = ViewUtil.pageForView(view)
        val pageId = ViewUtil.idStringForView(view)
        val tag = ViewUtil.tagStringForView(view)
        val index = ViewUtil.indexForViewInList(view)
        val content = ViewUtil.textForView(view)
        // A tag of "btn" gives pageId^btn, while an empty tag leaves pageId as it is.
        val logId = if (tag.isEmpty()) pageId else "${pageId}^${tag}"

        Uatu2.log(Uatu2OperationLog(Uatu2OperationType.Click,index,pageName ?: "EMPTY_PAGE",logId,content))
        Log.e("UatuTrackViewOnClick","$now*click*$pageName*${pageId}*$index*$content")
    }
}
