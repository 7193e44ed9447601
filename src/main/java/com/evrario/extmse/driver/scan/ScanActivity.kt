/*
 * Shows a scan screen whose fragment is built from a task type carried in the launching intent.
 * The companion's start stores the type under the entry key and launches the activity. onCreate
 * reads the type back with that key and loads the fragment into the container. A recreation with
 * saved state sends the user home and finishes instead.
 */
package com.evrario.extmse.driver.scan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.handover.scan.HandoverScannedFragment

class ScanActivity : BaseActivity() {
    private var fragment: HandoverScannedFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            goHomeActivity()
            finish()
            return
        }
        setContentView(R.layout.fragment_scan_root)
        // Relies on start having set this extra; a missing one makes the cast throw.
        val type = intent.getSerializableExtra(getEntryTypeKey()) as ScanTaskType
        fragment = HandoverScannedFragment.newInstance(type)
        loadRootFragment(
            R.id.scanActivityContainer,
            fragment!!
        )
    }

    companion object {
        private const val ENTRY_TYPE_KEY = "SCAN_ENTRY_TYPE"
        fun getEntryTypeKey() = ENTRY_TYPE_KEY
        fun start(context: Context, type: ScanTaskType) {
            val intent = Intent(context, ScanActivity::class.java)
            intent.putExtra(getEntryTypeKey(), type)
            context.startActivity(intent)
        }
    }
}
