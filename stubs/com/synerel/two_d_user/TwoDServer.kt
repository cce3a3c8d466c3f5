// Stand-in for the 2D server: brake settings and placed bets.
package com.synerel.two_d_user

import android.os.Handler
import android.os.Looper
import com.synerel.two_d_user.utils.ParsedItem

/**
 * Bets stay in memory; fetchBrake totals them per number, overall and for one user, replying 500
 * ms later.
 */
object TwoDServer {
    val subUsers = listOf(SubUser(1, "Aung Aung"), SubUser(2, "Mya Mya"))
    var globalBrake = 10000
    var agentBrake = 5000
    var onMode = true
    var fullR = false
    private val bets = ArrayList<Pair<Int, ParsedItem>>()

    fun fetchBrake(userId: Int, onResult: (Int, Int, Boolean, Boolean, MutableMap<String, Int>, MutableMap<String, Int>) -> Unit) {
        val totals = HashMap<String, Int>()
        val userAmounts = HashMap<String, Int>()
        for ((id, item) in bets) {
            totals.merge(item.number, item.amount, Int::plus)
            if (id == userId) userAmounts.merge(item.number, item.amount, Int::plus)
        }
        // A reply comes later.
        Handler(Looper.getMainLooper()).postDelayed({
            onResult(globalBrake, agentBrake, onMode, fullR, totals, userAmounts)
        }, 500)
    }

    fun placeBets(userId: Int, items: List<ParsedItem>) = items.mapTo(bets) { userId to it }
}
