/*
 * A Handler with no extra behaviour, bound to the looper of the thread that creates it.
 */
package com.evrario.upgrade.foregroundservice

import android.os.Handler

class DownloadHandler : Handler()
