/*
 * Shows each of TwoDServer.subUsers as a text row, and a tap passes the sub user at that position
 * in the same list that backs the adapter to its clipboard preview.
 */
package com.synerel.two_d_user

import android.app.ListActivity
import android.os.Bundle
import android.view.View
import android.widget.ListView

// The start: the sub users.
class MainActivity : ListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listAdapter = SubUserAdapter(this, TwoDServer.subUsers)
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        (listAdapter as SubUserAdapter).showClipboardPreview(TwoDServer.subUsers[position])
    }
}
