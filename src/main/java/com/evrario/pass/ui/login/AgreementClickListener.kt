package com.evrario.pass.ui.login

import android.view.View
import com.evrario.pass.ui.SupportFragment
import com.evrario.pass.ui.TextProvider
import com.evrario.pass.ui.webview.WebViewFragment

internal class AgreementClickListener(
	private val fragment: LoginSmsFragment,
	private val agreementModel: TextProvider
) : View.OnClickListener {

	/**
	 * Opens secondaryText in a WebViewFragment; the parent must be a SupportFragment or the cast
	 * throws.
	 */
	override fun onClick(v: View?) {
		(fragment.parentFragment as SupportFragment).start(
			WebViewFragment
				.newInstance(agreementModel.secondaryText)
		)
	}

}
