/*
 * Hosts the route detail screen for one waybill and line sort. start passes these in as intent
 * extras, and onCreate loads a RouteDetailFragment without buttons into the container. When the
 * activity is recreated from saved state, it sends the user home and closes instead of rebuilding
 * the fragment.
 */
package com.evrario.extmse.driver.home.routedetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity

class RouteDetailActivity : BaseActivity() {

    companion object {
        fun start(context: Context, wayBillId: String, lineSort: String) {
            val intent = Intent(context, RouteDetailActivity::class.java)
            intent.putExtra("WayBillId", wayBillId)
            intent.putExtra("LineSort", lineSort)
            context.startActivity(intent)
        }
    }


    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_detail)
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }
        // Both extras are required. start always supplies them, and a missing one throws here.
        val wayBillId = intent.getStringExtra("WayBillId")!!
        val lineSort = intent.getStringExtra("LineSort")!!
        val fragment = RouteDetailFragment.newInstance(wayBillId, lineSort, hasButton = false)
        loadRootFragmentAnimated(R.id.container, fragment, false, false)
    }
}
