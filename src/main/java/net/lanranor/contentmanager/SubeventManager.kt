/*
 * Decides how the app opens a subevent, using an instance built by init. access either checks a
 * unified login first, by sending the user's stored login and pass hash to the subevent and
 * waiting for a local broadcast with the result, or goes straight to accessEvent. accessEvent
 * refreshes the subevent's config, menu and categories. In a callback it then opens a
 * profile-completion form, an auth form, an unauthorized dialog, or MainActivity's event switch.
 * Every step uses the shared baseActivity and subevent fields for dialogs, fragments and slugs.
 */
package net.lanranor.contentmanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.login.FormCallbackFragment
import net.lanranor.appgrade.main.MainActivity
import net.lanranor.appgrade.subevent.SubeventBroadcastReceiver
import net.lanranor.appgrade.subevent.SubeventFormAuthFragment
import net.lanranor.appgrade.subevent.SubeventFormInterestFragment
import net.lanranor.appgrade.subevent.SubeventFormRegisterAboutFragment
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Person
import net.lanranor.model.Subevent
import net.lanranor.model.User
import net.lanranor.util.ResourceManager

class SubeventManager {
    /**
     * Both fields are lateinit and only init sets them, so calling access on an instance from the
     * plain constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var baseActivity: BaseActivity
    private lateinit var subevent: Subevent

    /**
     * One-shot receiver for the unified-login result, registered by accessUnifiedEvent just before
     * its request goes out.
     */
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Unregistering first keeps it one-shot: each accessUnifiedEvent call registers it
            // again, so a leftover registration would make one result run the logic twice.
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(this)

            // A missing extra reads as 0 and counts as success; only a positive code is an error,
            // e.g. no extra leads straight to accessEvent.
            val error = intent.getIntExtra("error", 0)

            if (error > 0) { // Some error happened
                // On success the loading dialog stays up, because loadConfigAndMenu shows it again
                // while content loads.
                baseActivity.dismissProgressDialog()

                // Unauthorized still lets an unrestricted subevent open. A restricted one shows the
                // unauthorized dialog instead.
                if (error == FormCallbackFragment.ERROR_UNAUTHORIZED) {
                    // Example: with restricted 0 and an unauthorized result, the subevent still
                    // goes through accessEvent and its config load.
                    if (subevent.restricted == 0) {
                        accessEvent()
                    } else {
                        val builder = AlertDialog.Builder(baseActivity)
                        builder.setTitle(ResourceManager.getString(R.string.subevent_unauthorized_error_title))
                                .setMessage(ResourceManager.getString(R.string.subevent_unauthorized_error))
                                .setNeutralButton(android.R.string.yes, null)
                                .show()
                    }
                } else { // Some other error
                    // Any other positive code, whatever its cause, gets the no-connection dialog.
                    val builder = AlertDialog.Builder(baseActivity)
                    builder.setTitle(ResourceManager.getString(R.string.subevent_no_connection_error_title))
                            .setMessage(ResourceManager.getString(R.string.subevent_no_connection_error))
                            .setNeutralButton(android.R.string.yes, null)
                            .show()
                }
            } else { // All good
                accessEvent()
            }
        }
    }

    fun access() {
        // With a unified login active, access to the subevent is confirmed remotely first;
        // otherwise routing starts at once.
        if(AppgradeApplication.isLoggedInAndIsUnifiedLogin()) {
            accessUnifiedEvent()
        } else {
            accessEvent()
        }
    }

    private fun accessUnifiedEvent() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(baseActivity)
        // Registered before the request is sent, so the result broadcast cannot arrive while
        // nothing is listening.
        localBroadcastManager.registerReceiver(loginReceiver, IntentFilter("form_login_unified_broadcast"))
        baseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading))

        val userAttendeePasshash = UserPasshash()
        // Login and pass hash come from the app's main event slug, while the request below targets
        // the subevent's slug.
        userAttendeePasshash.name = User.getLogin(AppgradeApplication.getAppEventSlug())
        userAttendeePasshash.pass_hash = User.getPassHash(AppgradeApplication.getAppEventSlug())

        val requestParams = RequestParams(RestManager.createRalfClient("https://api.example/api/v1_1/event/" + subevent.slug, 120), false)
        requestParams.eventSlug = subevent.slug
        requestParams.request.userAttendeePasshash(userAttendeePasshash, true, requestParams.source, UserAttendeePasshashCallback(requestParams, userAttendeePasshash))
    }

    private fun accessEvent() {
        // Load config, menus and categories on demand.
        loadConfigAndMenu {
            // The when takes the first matching branch, so profile completion wins over the
            // restriction check.
            when {
                shouldCompleteProfileOnSubevent() -> {
                    baseActivity.dismissProgressDialog()
                    openSubeventCompleteProfile()
                }
                // Example: restricted 1 always opens the auth form; restricted 2 shows the
                // unauthorized dialog when the main event's unified-login flag is set, and
                // otherwise the auth form.
                subevent.restricted != 0 && !User.isLoggedIn(subevent.slug) -> {
                    // Subevent is restricted and not logged in
                    when {
                        subevent.restricted == 1 && !User.isLoggedIn(subevent.slug) -> {
                            baseActivity.switchContent(SubeventFormAuthFragment.newInstance(subevent.slug))
                        }
                        // The flag is read for the main event's slug, not the subevent's.
                        ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) -> {
                            val builder = AlertDialog.Builder(baseActivity)
                            builder.setTitle(ResourceManager.getString(R.string.subevent_unauthorized_error_title))
                                    .setMessage(ResourceManager.getString(R.string.subevent_unauthorized_error))
                                    .setNeutralButton(android.R.string.yes, null)
                                    .show()
                        }
                        else -> {
                            baseActivity.switchContent(SubeventFormAuthFragment.newInstance(subevent.slug))
                        }
                    }
                }
                else -> {
                    (baseActivity as MainActivity).prepareToChangeEvent(subevent.slug)
                }
            }
        }
    }

    /**
     * True only when all four hold: unified login is on, the user is logged into the main event,
     * the database has no record of this subevent being accessed, and the subevent has about or
     * interest fields.
     */
    private fun shouldCompleteProfileOnSubevent(): Boolean {
        if(AppgradeApplication.isUnifiedLogin() && User.isLoggedIn(AppgradeApplication.getAppEventSlug())) {
            if(!AppgradeDatabase.subeventWasAccessed(subevent.id, subevent.eventSlug)) {
                if (AppgradeApplication.hasAboutFields(subevent.slug) || AppgradeApplication.hasInterestsFields(subevent.slug)) {
                    return true
                }
            }
        }
        return false
    }

    private fun openSubeventCompleteProfile() {
        // Name, login and pass hash passed to the forms all come from the main event's data.
        val person = Person.retrieveMyData(AppgradeApplication.getAppEventSlug())
        // Open the corresponding fragment. No need to check if both have fields since that is already done on shouldCompleteProfileOnSubevent()
        if(AppgradeApplication.hasAboutFields(subevent.slug)) {
            val formRegisterAboutFragment = SubeventFormRegisterAboutFragment.newInstance(subevent.slug, person.name, User.getLogin(AppgradeApplication.getAppEventSlug()), User.getPassHash(AppgradeApplication.getAppEventSlug()), "")
            baseActivity.switchContent(formRegisterAboutFragment)
        } else if (AppgradeApplication.hasInterestsFields(subevent.slug)) {
            // The remaining form values start empty.
            val formInterestFragment = SubeventFormInterestFragment.newInstance(subevent.slug, person.name, User.getLogin(AppgradeApplication.getAppEventSlug()), User.getPassHash(AppgradeApplication.getAppEventSlug()), "", "", "", "", "")
            baseActivity.switchContent(formInterestFragment)
        }
    }

    private fun loadConfigAndMenu(callback: () -> Unit) {
        // One receiver instance serves both the config and menu broadcasts; when it invokes the
        // callback is decided inside SubeventBroadcastReceiver.
        val subeventBroadcastReceiver = SubeventBroadcastReceiver(this.baseActivity as MainActivity) {
            callback()
        }
        // Both registrations happen before the updates are requested, so a quick broadcast is not
        // missed.
        LocalBroadcastManager.getInstance(this.baseActivity).registerReceiver(subeventBroadcastReceiver, IntentFilter("config_broadcast"))
        LocalBroadcastManager.getInstance(this.baseActivity).registerReceiver(subeventBroadcastReceiver, IntentFilter("menu_broadcast"))
        val ralfManager = ContentManager(this.subevent.slug)
        ralfManager.updateEntity("config")
        ralfManager.updateEntity("menu")
        // Categories are requested too, but no receiver here listens for a category broadcast.
        ralfManager.updateEntity("category")
        this.baseActivity.showProgressDialog(ResourceManager.getString(R.string.subevent_loading))
    }

    companion object {
        /**
         * Sole place that sets the lateinit fields; call access on the returned instance.
         */
        fun init(subevent: Subevent, baseActivity: BaseActivity): SubeventManager {
            val subeventManager = SubeventManager()
            subeventManager.subevent = subevent
            subeventManager.baseActivity = baseActivity
            return subeventManager
        }
    }
}
