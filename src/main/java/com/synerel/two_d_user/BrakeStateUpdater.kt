/*
 * Stores a freshly fetched brake snapshot into holders that are shared by reference, so any code
 * holding the same Ref objects and maps sees the new values. The fetching flag is lowered only
 * after everything else is stored.
 */
package com.synerel.two_d_user

import android.util.Log
import kotlin.jvm.internal.Ref

internal class BrakeStateUpdater(
    private val globalBrake: Ref.IntRef,
    private val agentBrake: Ref.IntRef,
    private val isOnMode: Ref.BooleanRef,
    private val isFullRMode: Ref.BooleanRef,
    private val totalAmounts: MutableMap<String, Int>,
    private val userAmounts: MutableMap<String, Int>,
    private val isFetchingBrake: Ref.BooleanRef
) : (Int, Int, Boolean, Boolean, MutableMap<String, Int>, MutableMap<String, Int>) -> Unit {
    override fun invoke(
        gBrake: Int, aBrake: Int, onMode: Boolean, fullR: Boolean,
        totals: MutableMap<String, Int>, userAmts: MutableMap<String, Int>
    ) {
        globalBrake.element = gBrake
        agentBrake.element = aBrake
        isOnMode.element = onMode
        isFullRMode.element = fullR
        // Each map is emptied before it is refilled, so keys missing from the new snapshot do not
        // carry over from an earlier one.
        totalAmounts.clear()
        totalAmounts.putAll(totals)
        userAmounts.clear()
        userAmounts.putAll(userAmts)
        isFetchingBrake.element = false
        Log.d("SubUserAdapter", "Brake: global=${globalBrake.element}, agent=${agentBrake.element}, onMode=${isOnMode.element}, fullR=${isFullRMode.element}")
    }
}
