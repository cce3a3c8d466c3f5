/*
 * Drives the real activity under Robolectric. Each test pastes text, taps the first sub user and
 * presses the preview's positive button, then checks the latest toast or the first line of the
 * latest dialog. idleMainLooper runs the delayed brake reply and the 300 ms retries within one
 * simulated second.
 */
package com.synerel.two_d_user

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class SubUserAdapterTest {
    private val activity = buildActivity(MainActivity::class.java).setup().get()

    private fun pasteAndProceed(text: String) {
        activity.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", text))
        activity.listView.performItemClick(activity.listView.getChildAt(0), 0, 0)
        press()
    }

    private fun press(button: Int = BUTTON_POSITIVE) {
        getLatestAlertDialog().getButton(button).performClick()
        idleMainLooper(1, SECONDS)
    }

    private fun message() = shadowOf(getLatestAlertDialog()).message.lines()[0]

    @Test
    fun pasteWaitConfirmThenWarn() {
        pasteAndProceed("12-3000")
        assertEquals("ခဏစောင့်ပါ", getTextOfLatestToast())
        press()
        pasteAndProceed("12-3000")
        // The agent brake of 5000, less the 3000 just confirmed, leaves 2000 for 12.
        assertEquals("12 - 2000 ကျန်", message())
        press()
        assertEquals("12 - 2000", message())
    }

    @Test
    fun checkBranches() {
        // 56-6000 exceeds the 5000 agent brake, so the negative button is expected to leave only
        // the unwarned 78 line.
        pasteAndProceed("56-6000\n78-10")
        press(BUTTON_NEGATIVE)
        assertEquals("78 - 10", message())
        pasteAndProceed("56-6000")
        press(BUTTON_NEGATIVE)
        assertEquals("56 - 5000 ကျန်", message())
        // The settings are restored right after pasteAndProceed, because the looper has already
        // delivered the brake reply by then.
        TwoDServer.onMode = false
        pasteAndProceed("56-6000")
        TwoDServer.onMode = true
        assertEquals("56 - 6000", message())
        // An agent brake of 0 means no limit, which leaves only the global room of 10000, and 6000
        // fits in it.
        TwoDServer.agentBrake = 0
        pasteAndProceed("56-6000")
        TwoDServer.agentBrake = 5000
        assertEquals("56 - 6000", message())
    }
}
