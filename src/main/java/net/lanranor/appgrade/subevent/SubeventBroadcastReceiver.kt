package net.lanranor.appgrade.subevent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import net.lanranor.AppgradeApplication
import net.lanranor.appgrade.main.MainActivity

/**
 * Waits for both the config and the menu of a sub-event. Then it closes the loading dialog and
 * updates the activity as its own receivers do, unregisters itself and calls back once.
 */
class SubeventBroadcastReceiver(private val activity: MainActivity, private val callback: () -> Unit) : BroadcastReceiver() {

    private val mReceived = HashSet<String>()

    override fun onReceive(context: Context, intent: Intent) {
        mReceived.add(intent.action)
        if (mReceived.contains("config_broadcast") && mReceived.contains("menu_broadcast")) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
            activity.dismissProgressDialog()
            AppgradeApplication.reconfigure()
            activity.updateTheme()
            activity.updateMenu()
            callback()
        }
    }
}
