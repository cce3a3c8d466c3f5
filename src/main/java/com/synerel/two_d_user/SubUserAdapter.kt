/*
 * Turns clipboard text into bets for one sub user and takes them through a preview dialog, a brake
 * check and a confirmation that places them on TwoDServer. showClipboardPreview parses the lines,
 * creates the Ref holders and maps that it shares by reference with the brake fetch,
 * ProceedWithCheck and ProceedRunnable, and shows the preview. proceedDeferred holds back while
 * isFetchingBrake is true, and after that it calls proceedWithCheck. checkBrakeLimitsAndProceed
 * clips amounts to the room the brakes leave, and proceedToConfirmation places the final list.
 */
package com.synerel.two_d_user

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.synerel.two_d_user.utils.ParsedItem
import kotlin.jvm.internal.Ref

class SubUserAdapter(context: Context, subUsers: List<SubUser>) :
    ArrayAdapter<SubUser>(context, android.R.layout.simple_list_item_1, subUsers) {

    // Made by the preview's button, for proceedDeferred.
    private var proceedWithCheck: ProceedWithCheck? = null

    fun showClipboardPreview(subUser: SubUser) {
        val clip = context.getSystemService(ClipboardManager::class.java)?.primaryClip
        // Only the first clip item is read, a missing clipboard service or clip gives an empty
        // list, and blank lines are dropped.
        val pasted = clip?.getItemAt(0)?.coerceToText(context)?.lines().orEmpty().filter { it.isNotBlank() }
        // BET must match a line whole, so each non-blank line ends up in exactly one of warnings
        // or items.
        val warnings = pasted.filterNot { BET.matches(it) }
        // For example, " 12-3000 " gives ParsedItem("12", 3000), and a digit run too long for an
        // Int makes toInt throw NumberFormatException.
        val items = pasted.mapNotNullTo(ArrayList()) { line ->
            BET.matchEntire(line)?.destructured?.let { (number, amount) -> ParsedItem(number, amount.toInt()) }
        }
        if (items.isEmpty()) {
            Toast.makeText(context, "စာရင်းမရှိပါ", Toast.LENGTH_SHORT).show()
            return
        }
        val globalBrake = Ref.IntRef()
        val agentBrake = Ref.IntRef()
        val isOnMode = Ref.BooleanRef()
        val totalAmounts = HashMap<String, Int>()
        val userAmounts = HashMap<String, Int>()
        // This is set before the fetch starts, and proceedDeferred keeps deferring for as long as
        // it stays true.
        val isFetchingBrake = Ref.BooleanRef().apply { element = true }
        TwoDServer.fetchBrake(
            subUser.id,
            BrakeStateUpdater(globalBrake, agentBrake, isOnMode, Ref.BooleanRef(), totalAmounts, userAmounts, isFetchingBrake)
        )
        val dialog = AlertDialog(context)
        dialog.setTitle(subUser.name)
        dialog.setMessage(lines(items) + warnings.joinToString("") { "\n$it" })
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ဆက်ရန်") { _, _ ->
            proceedWithCheck =
                ProceedWithCheck(this, context, globalBrake, agentBrake, isOnMode, totalAmounts, userAmounts, subUser, dialog)
            // The runnable starts with mode 0 and only positive amounts, so a line such as "12-0"
            // is shown in the preview but is not carried on.
            ProceedRunnable(
                0, Ref.BooleanRef(), Ref.BooleanRef(), Toast.makeText(context, "ခဏစောင့်ပါ", Toast.LENGTH_SHORT),
                context, globalBrake, agentBrake, this, items,
                items.filter { it.amount > 0 }, warnings, isFetchingBrake, totalAmounts, userAmounts, subUser, dialog
            ).run()
        }
        dialog.show()
    }

    /**
     * An item counts as unwarned when its full amount fits in the room left. Otherwise it is
     * warned as "number - left ကျန်". It is kept, clipped to left, whenever left is above 0. For
     * example, with brakes 10000 and 5000 and 3000 already on "12" both for this user and in
     * total, the room is min(7000, 2000) = 2000, so an item of 3000 gives a warning and an
     * adjusted item of 2000.
     */
    fun checkBrakeLimitsAndProceed(
        context: Context, items: List<ParsedItem>, globalBrake: Int, agentBrake: Int, isOnMode: Boolean,
        totalAmounts: Map<String, Int>, userAmounts: Map<String, Int>,
        onProceed: (List<ParsedItem>, List<ParsedItem>, List<String>) -> Unit
    ) {
        val adjustedItems = ArrayList<ParsedItem>()
        val itemsWithoutWarned = ArrayList<ParsedItem>()
        val warnings = ArrayList<String>()
        for (item in items) {
            val left = if (!isOnMode) item.amount
            else minOf(room(globalBrake, totalAmounts[item.number]), room(agentBrake, userAmounts[item.number]))
            if (item.amount <= left) itemsWithoutWarned.add(item) else warnings.add("${item.number} - $left ကျန်")
            // With no room left, the item is only warned and is dropped from adjustedItems.
            if (left > 0) adjustedItems.add(item.copy(amount = minOf(item.amount, left)))
        }
        onProceed(adjustedItems, itemsWithoutWarned, warnings)
    }

    fun proceedToConfirmation(context: Context, items: List<ParsedItem>, subUser: SubUser, dialog: AlertDialog) {
        AlertDialog.Builder(context)
            .setTitle(subUser.name)
            .setMessage(lines(items) + "\nစုစုပေါင်း ${items.sumOf { it.amount }}")
            .setPositiveButton("အတည်ပြု") { _, _ ->
                TwoDServer.placeBets(subUser.id, items)
                dialog.dismiss()
            }
            .show()
    }

    private fun lines(items: List<ParsedItem>) = items.joinToString("\n") { "${it.number} - ${it.amount}" }

    /**
     * A brake of 0 means no limit. Otherwise the result is the brake minus the amount used,
     * floored at 0, so a brake of 5000 gives 0 with 6000 used and 5000 with nothing used.
     */
    private fun room(brake: Int, used: Int?) = if (brake == 0) Int.MAX_VALUE else maxOf(0, brake - (used ?: 0))

    companion object {
        // A match needs two digits, at least one non-digit separator and then the amount, so "05 x
        // 100" matches and "123-5" does not.
        private val BET = Regex("""\s*(\d{2})\D+(\d+)\s*""")

        fun proceedDeferred(
            mode: Int, isSuccess: Ref.BooleanRef, isFailed: Ref.BooleanRef, toast: Toast, context: Context,
            globalBrake: Ref.IntRef, agentBrake: Ref.IntRef, adapter: SubUserAdapter, items: ArrayList<ParsedItem>,
            filteredItems: List<ParsedItem>, warnings: List<String>, isFetchingBrake: Ref.BooleanRef,
            totalAmounts: MutableMap<String, Int>, userAmounts: MutableMap<String, Int>, subUser: SubUser, dialog: AlertDialog
        ) {
            // While the fetch is pending, the method shows the wait toast and re-posts itself with
            // the same arguments every 300 ms on the main looper.
            if (isFetchingBrake.element) {
                toast.show()
                Handler(Looper.getMainLooper()).postDelayed(ProceedRunnable(
                    mode, isSuccess, isFailed, toast, context, globalBrake, agentBrake, adapter, items,
                    filteredItems, warnings, isFetchingBrake, totalAmounts, userAmounts, subUser, dialog
                ), 300)
                return
            }
            Log.d("SubUserAdapter", "Proceed: mode=$mode, ${filteredItems.size} items")
            // Nothing happens if no preview button has been pressed yet, because proceedWithCheck
            // is still null.
            adapter.proceedWithCheck?.invoke(filteredItems)
        }
    }
}
