// Stand-in for androidx's AlertDialog (not served here): the framework's.
package androidx.appcompat.app

import android.content.Context

open class AlertDialog(context: Context) : android.app.AlertDialog(context) {
    class Builder(context: Context) : android.app.AlertDialog.Builder(context)
}
