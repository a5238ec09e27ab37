/*
 * Turns a navigation mode and a numeric id into a detail-screen fragment, or into null when
 * nothing should be shown. open picks one private loader per mode. Most loaders first ask
 * AppgradeDatabase whether a row with that id exists for the event slug. If it does, they build
 * the matching detail fragment; if not, they show a long toast and return null. In every
 * database-checked loader an id of 0 returns null with no toast, so the caller shows nothing.
 */
package net.lanranor.navigationmanager

import android.support.v4.app.Fragment
import android.text.TextUtils

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.company.CompanyDetailFragment
import net.lanranor.appgrade.entry.EntryDetailFragment
import net.lanranor.appgrade.floorplan.FloorplanManager
import net.lanranor.appgrade.lead.LeadDetailFragment
import net.lanranor.appgrade.mail.MailThreadFragment
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment
import net.lanranor.appgrade.person.PersonDetailFragment
import net.lanranor.appgrade.product.ProductDetailFragment
import net.lanranor.appgrade.question.QuestionOnGoingFragment
import net.lanranor.appgrade.subevent.SubeventDetailFragment
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.model.Place
import net.lanranor.model.User
import net.lanranor.util.DialogUtils
import net.lanranor.util.ResourceManager
import net.lanranor.views.Toast

object DetailFragmentManager {

    /**
     * Returns null for any mode not listed below, and whenever a loader finds no row or needs a
     * login. NavigationManager.open(String) passes "" as the slug for numeric links. Person and
     * entry then switch to the current event slug, while the other modes pass the empty slug to
     * the database check unchanged.
     */
    fun open(baseActivity: BaseActivity, mode: String, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null

        // Only place and question:ongoing build a fragment with no existence check, so they return
        // non-null for any id, including 0.
        when (mode) {
            "subevent" -> fr =
                loadSubevent(baseActivity, id, eventSlug)
            "ongoing" -> fr =
                loadOngoing(baseActivity, id, eventSlug)
            "person" -> fr =
                if (!TextUtils.isEmpty(eventSlug)) loadPerson(baseActivity, id, eventSlug) else loadPerson(
                    baseActivity,
                    id
                )
            "product" -> fr =
                loadProduct(baseActivity, id, eventSlug)
            "lead" -> fr = loadLead(baseActivity, id, eventSlug)
            "mail" -> fr = loadMail(baseActivity, id)
            "entry" -> fr =
                if (!TextUtils.isEmpty(eventSlug)) loadEntry(baseActivity, id, eventSlug) else loadEntry(
                    baseActivity,
                    id
                )
            "place" -> fr = loadFloorplanWithPlace(id)
            "company" -> fr =
                loadCompany(baseActivity, id, eventSlug)
            "webview" -> fr = loadWebview(baseActivity, id)
            "question:ongoing" -> fr = loadQuestionOnGoing(id)
        }

        return fr
    }

    /**
     * Returns null when the id is 0 or no company row exists for the id and slug. Only the second
     * case shows the sync toast.
     */
    private fun loadCompany(baseActivity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null
        if (id != 0L) {
            val hasCompanyWithId =
                AppgradeDatabase.getInstance().hasEntityById("company", id, eventSlug)
            if (hasCompanyWithId) {
                fr = CompanyDetailFragment.newInstance(id, eventSlug)
            } else {
                showSyncingDataMessage(baseActivity)
            }
        }
        return fr
    }


    /**
     * Has no database lookup and no id guard; the fragment receives the id as given.
     */
    private fun loadQuestionOnGoing(id: Long): Fragment {
        return QuestionOnGoingFragment.newInstance(id)
    }

    /**
     * Used when the slug is empty, so the entry lookup runs against the current event slug
     * instead.
     */
    private fun loadEntry(baseActivity: BaseActivity, id: Long): Fragment? {
        return loadEntry(baseActivity, id, AppgradeApplication.getCurrentEventSlug())
    }

    private fun loadEntry(baseActivity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null
        if (id != 0L) {
            // Entries use hasEntityByIdWithUnifiedLogin, while the other entity kinds here use
            // hasEntityById.
            val hasEntryWithId =
                AppgradeDatabase.getInstance().hasEntityByIdWithUnifiedLogin("entry", id, eventSlug)
            if (hasEntryWithId) {
                fr = EntryDetailFragment.newInstance(id, eventSlug)
            } else {
                showSyncingDataMessage(baseActivity)
            }
        }
        return fr
    }

    /**
     * Same guard-check-build pattern as loadCompany, for products.
     */
    private fun loadProduct(baseActivity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null
        if (id != 0L) {
            val hasProductWithId =
                AppgradeDatabase.getInstance().hasEntityById("product", id, eventSlug)
            if (hasProductWithId) {
                fr = ProductDetailFragment.newInstance(id, eventSlug)
            } else {
                showSyncingDataMessage(baseActivity)
            }
        }
        return fr
    }


    /**
     * Builds LeadDetailFragment with false as its second argument; NavigationManager.openLead
     * passes true for scanned credentials.
     */
    private fun loadLead(baseActivity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null

        if (id != 0L) {
            val hasLeadWithId = AppgradeDatabase.getInstance().hasEntityById("lead", id, eventSlug)
            if (hasLeadWithId) {
                fr = LeadDetailFragment.newInstance(id, false, eventSlug)
            } else {
                showSyncingDataMessage(baseActivity)
            }
        }

        return fr
    }

    /**
     * Reads mode, info and name from the first webview row and passes info to WebViewFragment as
     * the URL.
     */
    private fun loadWebview(baseActivity: BaseActivity, id: Long): Fragment? {
        var fr: Fragment? = null

        if (id != 0L) {
            val cursor = AppgradeDatabase.getInstance().retrieveWebviewById(id)
            if (cursor.moveToFirst()) {
                val mode = cursor.getString(cursor.getColumnIndex("mode"))
                val url = cursor.getString(cursor.getColumnIndex("info"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                // Only a mode of exactly "html" passes false as the third argument; every other
                // mode, including null, passes true.
                fr = if (mode == "html") {
                    WebViewFragment.newInstance(url, name, false, false, mode, "Custom Item")
                } else {
                    WebViewFragment.newInstance(url, name, true, false, mode, "Custom Item")
                }
            } else {
                showSyncingDataMessage(baseActivity)
            }
            // The cursor is closed whether or not a row was found, but only when the id is
            // non-zero, because no cursor is opened for id 0.
            cursor.close()
        }

        return fr
    }


    /**
     * Has no slug parameter; the existence check always uses the app event slug rather than the
     * current event slug.
     */
    private fun loadMail(baseActivity: BaseActivity, id: Long): Fragment? {
        var fr: Fragment? = null
        if (id != 0L) {
            val hasMailWithId =
                AppgradeDatabase.getInstance().hasEntityById("mail", id, AppgradeApplication.getAppEventSlug())
            if (hasMailWithId) {
                fr = MailThreadFragment.newInstance(id)
            } else {
                showSyncingDataMessage(baseActivity)
            }
        }
        return fr
    }

    /**
     * Same guard-check-build pattern, for ongoing items.
     */
    private fun loadOngoing(baseActivity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null

        if (id != 0L) {
            val hasOngoingWithId = AppgradeDatabase.getInstance().hasEntityById("ongoing", id, eventSlug)
            if (hasOngoingWithId) {
                fr = OnGoingDetailFragment.newInstance(id, eventSlug)
            } else {
                showSyncingDataMessage(baseActivity)
            }
        }

        return fr
    }

    private fun loadPerson(baseActivity: BaseActivity, id: Long): Fragment? {
        return loadPerson(baseActivity, id, AppgradeApplication.getCurrentEventSlug())
    }

    /**
     * The person row decides access. A person of type "participant" opens only for a logged-in
     * user, otherwise the login dialog is shown and null is returned. Any other type opens with no
     * login.
     */
    private fun loadPerson(baseActivity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null

        if (id != 0L) {
            val cursor = AppgradeDatabase.getInstance().retrievePersonById(id, eventSlug)
            // An empty cursor means the person is not stored yet, so the sync toast is shown
            // instead.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                val type = cursor.getString(cursor.getColumnIndex("type"))
                if (type == "participant") {
                    if (User.isLoggedIn()) {
                        fr = PersonDetailFragment.newInstance(id, eventSlug)
                    } else {
                        DialogUtils.showLoginDialog(baseActivity)
                    }
                } else {
                    fr = PersonDetailFragment.newInstance(id, eventSlug)
                }
            } else {
                showSyncingDataMessage(baseActivity)
            }
            // Closed after every branch that opened it; id 0 never opens a cursor.
            cursor.close()
        }
        return fr
    }

    /**
     * Same guard-check-build pattern, for subevents.
     */
    private fun loadSubevent(baseActivity: BaseActivity, id: Long, eventSlug: String): Fragment? {
        var fr: Fragment? = null

        if (id != 0L) {
            val hasSubeventWithId = AppgradeDatabase.getInstance().hasEntityById("subevent", id, eventSlug)
            if (hasSubeventWithId) {
                fr = SubeventDetailFragment.newInstance(id, eventSlug)
            } else {
                showSyncingDataMessage(baseActivity)
            }
        }

        return fr
    }

    /**
     * Wraps the id in a one-element Place list so FloorplanManager opens the floorplan on that
     * place; no other Place field is set.
     */
    private fun loadFloorplanWithPlace(id: Long): Fragment {
        val places = ArrayList<Place>()
        val p = Place()
        p.id = id
        places.add(p)
        return FloorplanManager.showFloorplan(places)
    }

    /**
     * Shared by every database-checked loader as the not-found response. It uses the
     * ralf_sync_data string resource and is always shown for the long duration.
     */
    private fun showSyncingDataMessage(baseActivity: BaseActivity) {
        Toast.makeText(baseActivity, ResourceManager.getString(R.string.ralf_sync_data), Toast.LENGTH_LONG).show()
    }

}
