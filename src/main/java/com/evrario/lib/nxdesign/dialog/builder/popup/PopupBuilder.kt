package com.evrario.lib.nxdesign.dialog.builder.popup

import androidx.fragment.app.FragmentActivity

/**
 * Builder of an NXDialog popup; nothing configures one yet, so it only holds its activity.
 */
class PopupBuilder(val activity: FragmentActivity)
