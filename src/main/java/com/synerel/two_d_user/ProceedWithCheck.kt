/*
 * Runs the adapter's brake-limit check on a filtered list of items and sends the result to its
 * confirmation step. The Ref holders are read when this is invoked, not when it is built, so the
 * check uses the brake values current at that moment. With no warnings it goes straight on.
 * Otherwise it asks the user whether to keep all adjusted items or only those without warnings.
 */
package com.synerel.two_d_user

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.synerel.two_d_user.utils.ParsedItem
import kotlin.jvm.internal.Ref

internal class ProceedWithCheck(
    private val adapter: SubUserAdapter,
    private val context: Context,
    private val globalBrake: Ref.IntRef,
    private val agentBrake: Ref.IntRef,
    private val isOnMode: Ref.BooleanRef,
    private val totalAmounts: MutableMap<String, Int>,
    private val userAmounts: MutableMap<String, Int>,
    private val subUser: SubUser,
    private val dialog: AlertDialog
) : (List<ParsedItem>) -> Unit {
    override fun invoke(filteredItems: List<ParsedItem>) {
        adapter.checkBrakeLimitsAndProceed(
            context, filteredItems,
            globalBrake.element, agentBrake.element, isOnMode.element,
            totalAmounts, userAmounts
        ) { adjustedItems, itemsWithoutWarned, warnings ->
            Log.d("BrakeCheck", "onProceed called - warnings=${warnings.size}, adjustedItems=${adjustedItems.size}, itemsWithoutWarned=${itemsWithoutWarned.size}")
            // An empty warning list skips the dialog and confirms adjustedItems straight away.
            if (warnings.isEmpty()) {
                adapter.proceedToConfirmation(context, adjustedItems, subUser, dialog)
            } else {
                Log.d("BrakeCheck", "Showing warning dialog: ${warnings.joinToString(", ")}")
                AlertDialog.Builder(context)
                    .setTitle("သတိပေးချက်")
                    .setMessage(warnings.joinToString("\n"))
                    .setPositiveButton("\u101a\u1030\u1015\u102b\u1019\u101a\u103a") { _, _ ->
                        adapter.proceedToConfirmation(context, adjustedItems, subUser, dialog)
                    }
                    .setNegativeButton("\u1019\u101a\u1030\u1015\u102b") { _, _ ->
                        if (itemsWithoutWarned.isNotEmpty()) {
                            // Declining drops the warned items and continues with the remaining
                            // ones.
                            adapter.proceedToConfirmation(context, itemsWithoutWarned, subUser, dialog)
                        } else {
                            // When no unwarned items are left, declining leaves nothing to
                            // confirm, so only a short toast is shown and the flow stops here.
                            Toast.makeText(context, "\u1011\u100a\u1037\u103a\u101e\u103d\u1004\u103a\u1038\u1014\u102d\u102f\u1004\u103a\u101e\u1031\u102c \u1005\u102c\u101b\u1004\u103a\u1038\u1019\u101b\u103e\u102d\u1015\u102b", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .show()
            }
        }
    }
}
