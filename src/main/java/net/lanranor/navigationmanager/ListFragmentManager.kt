/*
 * Maps a navigation mode to a list or overview fragment and never returns null. open dispatches on
 * the mode string, mostly passing link through to the fragment's newInstance. Screens that need an
 * account go through the User.isLoggedIn check. For those screens, showLogin is the shared
 * fallback that gives a profile, login-option or form-login screen. Any mode not matched gives
 * UnknownEntityFragment.
 */
package net.lanranor.navigationmanager

import android.support.v4.app.Fragment

import net.lanranor.R
import net.lanranor.appgrade.UnknownEntityFragment
import net.lanranor.appgrade.calendar.CalendarFragment
import net.lanranor.appgrade.company.CompanyFragment
import net.lanranor.appgrade.entry.EntryFragment
import net.lanranor.appgrade.favorite.FavoriteFragment
import net.lanranor.appgrade.feedback.FeedbackFragment
import net.lanranor.appgrade.floorplan.FloorplanManager
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment
import net.lanranor.appgrade.lead.LeadFragment
import net.lanranor.appgrade.login.FormAuthFragment
import net.lanranor.appgrade.login.LoginOptionFragment
import net.lanranor.appgrade.login.ProfileFragment
import net.lanranor.appgrade.mail.MailFragment
import net.lanranor.appgrade.note.NoteFragment
import net.lanranor.appgrade.ongoing.OnGoingFragment
import net.lanranor.appgrade.person.PersonFragment
import net.lanranor.appgrade.person.PersonMatchFragment
import net.lanranor.appgrade.product.ProductFragment
import net.lanranor.appgrade.question.SessionListFragment
import net.lanranor.appgrade.subevent.SubeventFragment
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.appgrade.webview.WebviewListFragment
import net.lanranor.model.User
import net.lanranor.util.CredentialFragment
import net.lanranor.util.ResourceManager

object ListFragmentManager {

    /**
     * These two mode names are public so other code can request the calendar and login screens;
     * the rest stay private here.
     */
    const val MODE_CALENDAR = "calendar"
    const val MODE_LOGIN = "login"
    private const val MODE_FAVORITE = "favorite"
    private const val MODE_FEEDBACK = "feedback"
    private const val MODE_ABOUT_APP = "about_app"
    private const val MODE_CREDENTIAL = "credential"

    /**
     * Each branch returns a non-null fragment, so the fallback below is reached only when no
     * branch matches the mode.
     */
    fun open(mode: String, link: String): Fragment {

        var fragment: Fragment? = null

        when (mode) {
            "entry" -> fragment = showEntry(link)
            "floorplan" -> fragment = showFloorplan()
            "person" -> fragment = showPerson(link)
            "product" -> fragment = showProduct(link)
            "company" -> fragment = CompanyFragment.newInstance(link)
            "subevent" -> fragment = SubeventFragment.newInstance(link)
            "ongoing" -> fragment = OnGoingFragment.newInstance(link)
            MODE_LOGIN -> fragment = showLogin()
            MODE_ABOUT_APP -> fragment = showAboutApp()
            "lead" -> fragment = showLeads(link)
            MODE_FAVORITE -> fragment = FavoriteFragment()
            "webview" -> fragment = WebviewListFragment.newInstance(link)
            MODE_FEEDBACK -> fragment = FeedbackFragment.newInstance(link)
            MODE_CALENDAR -> fragment = showCalendar()
            "mail" -> fragment = showMail()
            "question" -> fragment = SessionListFragment()
            MODE_CREDENTIAL -> fragment = showCredential()
            "note" -> fragment = NoteFragment()
            "matchmaking" -> fragment = PersonMatchFragment.newInstance()
        }

        if (fragment == null) {
            fragment = UnknownEntityFragment()
        }

        return fragment
    }

    /**
     * A logged-in user gets the profile. Otherwise the login_exhibitor_enable flag chooses between
     * the option screen and the plain form login.
     */
    private fun showLogin(): Fragment {
        return if (User.isLoggedIn())
            ProfileFragment()
        else {
            if (ResourceManager.getFlag("login_exhibitor_enable")) {
                LoginOptionFragment()
            } else {
                FormAuthFragment()
            }
        }
    }

    /**
     * Passing null, unlike DetailFragmentManager's one-place list, opens the floorplan without a
     * preselected place.
     */
    private fun showFloorplan(): Fragment {
        return FloorplanManager.showFloorplan(null)
    }

    private fun showAboutApp(): Fragment {
        return WebViewFragment.newInstance(
            ResourceManager.getString(R.string.html_lanranor),
            ResourceManager.getString(R.string.about_app_title),
            false,
            false,
            MODE_ABOUT_APP,
            "Info About Acmeware"
        )
    }

    private fun showProduct(link: String): Fragment {
        return ProductFragment.newInstance(link)
    }

    /**
     * Only the exact link "participant" is login-gated; any other person link opens the list
     * directly.
     */
    private fun showPerson(link: String): Fragment {
        var fragment: Fragment
        if (link == "participant") {
            fragment = showParticipant(link)
        } else {
            fragment = PersonFragment.newInstance(link)
        }
        return fragment
    }

    /**
     * Only reached with link "participant", so the list fragment always receives that value.
     */
    private fun showParticipant(link: String): Fragment {
        var fragment: Fragment
        if (User.isLoggedIn()) {
            fragment = PersonFragment.newInstance(link)
        } else {
            fragment = showLogin()
        }
        return fragment
    }

    private fun showEntry(link: String): Fragment {
        return EntryFragment.newInstance(link)
    }

    /**
     * Mail, calendar and credential below all share this rule: show the screen when logged in,
     * otherwise show what showLogin returns.
     */
    private fun showMail(): Fragment {
        if (User.isLoggedIn()) {
            return MailFragment()
        } else {
            return showLogin()
        }
    }

    private fun showCalendar(): Fragment {
        if (User.isLoggedIn()) {
            return CalendarFragment()
        } else {
            return showLogin()
        }
    }

    private fun showCredential(): Fragment {
        if (User.isLoggedIn()) {
            return CredentialFragment()
        } else {
            return showLogin()
        }
    }

    /**
     * Both conditions must hold. A logged-in user with a team id of 0 or less gets
     * LeadBuyFeatureFragment, the same as a logged-out user.
     */
    private fun showLeads(link: String): Fragment {
        if (User.isLoggedIn() && User.getTeamId() > 0) {
            return LeadFragment.newInstance(link)
        } else {
            return LeadBuyFeatureFragment()
        }
    }

}
