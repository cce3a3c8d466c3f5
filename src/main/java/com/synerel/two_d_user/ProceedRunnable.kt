/*
 * Wraps a single call to SubUserAdapter.proceedDeferred in a Runnable, so the call can be posted
 * or scheduled and run later with the arguments it was built with.
 */
package com.synerel.two_d_user

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.synerel.two_d_user.utils.ParsedItem
import kotlin.jvm.internal.Ref

// Hands the captured clipboard-preview state to the adapter's deferred step when run.
internal class ProceedRunnable(
    private val mode: Int,
    private val isSuccess: Ref.BooleanRef,
    private val isFailed: Ref.BooleanRef,
    private val toast: Toast,
    private val context: Context,
    private val globalBrake: Ref.IntRef,
    private val agentBrake: Ref.IntRef,
    private val adapter: SubUserAdapter,
    private val items: ArrayList<ParsedItem>,
    private val filteredItems: List<ParsedItem>,
    private val warnings: List<String>,
    private val isFetchingBrake: Ref.BooleanRef,
    private val totalAmounts: MutableMap<String, Int>,
    private val userAmounts: MutableMap<String, Int>,
    private val subUser: SubUser,
    private val dialog: AlertDialog
) : Runnable {
    override fun run() {
        // The Ref holders and mutable maps are passed as objects, not as their current contents,
        // so proceedDeferred gets whatever they hold when this runs rather than when it was built.
        SubUserAdapter.proceedDeferred(
            mode, isSuccess, isFailed, toast, context,
            globalBrake, agentBrake, adapter, items, filteredItems,
            warnings, isFetchingBrake, totalAmounts, userAmounts, subUser, dialog
        )
    }
}
