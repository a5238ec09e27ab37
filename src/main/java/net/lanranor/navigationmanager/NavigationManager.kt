/*
 * Opens screens from a mode plus a link. It sends URLs to an in-app web view or the external
 * browser, numeric links to DetailFragmentManager, and other links to ListFragmentManager. Every
 * path that yields a fragment swaps it into R.id.content_frame with an open transition and a
 * back-stack entry. openLead does the same for scanned lead text: it opens an existing lead or a
 * prefilled lead form.
 */
package net.lanranor.navigationmanager

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.appgrade.lead.LeadDetailFragment
import net.lanranor.appgrade.lead.LeadFormFragment
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.contentmanager.LeadManager
import net.lanranor.database.AppgradeDatabase
import net.lanranor.framework.app.BaseActivity
import net.lanranor.util.ResourceManager

object NavigationManager {

    fun open(baseActivity: BaseActivity, mode: String, link: String) {

        // An empty mode or link does nothing: no fragment and no transaction.
        if (!TextUtils.isEmpty(mode)) {

            if (!TextUtils.isEmpty(link)) {

                var fragment: Fragment? = null

                if (mode == "url") {
                    fragment = openUrl(baseActivity, link)
                } else {
                    // A link such as "42" opens a detail screen with an empty slug; a link such as
                    // "participant" opens a list. "0" parses as a number, so it goes to the detail
                    // path and shows nothing.
                    if (isNumber(link)) {
                        fragment = DetailFragmentManager.open(baseActivity, mode, link.toLong(), "")
                    } else {
                        fragment = ListFragmentManager.open(mode, link)
                    }
                }

                // Skipped when no fragment was produced or the activity is finishing, so no
                // transaction is committed in either case.
                if (fragment != null && !baseActivity.isFinishing) {
                    baseActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null)
                        .commit()
                }
            }
        }
    }

    @JvmOverloads
    fun open(
        baseActivity: BaseActivity,
        mode: String,
        link: Long,
        eventSlug: String = AppgradeApplication.getCurrentEventSlug()
    ) {
        val fragment = DetailFragmentManager.open(baseActivity, mode, link, eventSlug)

        if (fragment != null && !baseActivity.isFinishing) {
            baseActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null)
                .commit()
        }
    }

    /**
     * Returns a fragment only for links starting with slidoPrefix. Every other link is handed to
     * an ACTION_VIEW intent and null is returned, so open commits no transaction.
     */
    private fun openUrl(baseActivity: BaseActivity, link: String): Fragment? {
        var link = link
        var fragment: Fragment? = null
        val slidoPrefix = "https://app2.sli.do"

        if (link.startsWith(slidoPrefix)) {
            // For Sli.do
            fragment = WebViewFragment.newInstance(
                link,
                ResourceManager.getString(R.string.app_name),
                true,
                true,
                "url",
                "Timeline"
            )
        } else {
            // if the url does not start with "http", prefix "http://"
            if (!link.startsWith("http")) {
                link = "http://$link"
            }
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            baseActivity.startActivity(browserIntent)
        }

        return fragment
    }

    /**
     * True only when Long parsing succeeds. For example, "12a" or "" is false, and "-5" is true.
     */
    private fun isNumber(link: String): Boolean {
        var isNumber = false
        try {
            link.toLong()
            isNumber = true
        } catch (e: Exception) {
        }

        return isNumber
    }

    /**
     * Parses the scanned text and looks up a stored lead by its credential id. A known credential
     * opens that lead's detail screen; any other scan opens a lead form.
     */
    fun openLead(baseActivity: BaseActivity, capturedText: String) {
        var fragment: Fragment? = null

        val lead = LeadManager.parseScannedCredential(capturedText)
        val leadCursor = AppgradeDatabase.getInstance().retrieveLeadByCredentialId(lead.credentialId)

        // The lookup runs before this check, but a match counts only when the credential id is
        // non-empty.
        if (!TextUtils.isEmpty(lead.credentialId) && leadCursor.count > 0) {

            // Stays 0 only if moveToFirst fails, which count > 0 rules out.
            var leadId: Long = 0
            if (leadCursor.moveToFirst()) {
                leadId = leadCursor.getLong(leadCursor.getColumnIndex("_id"))
            }
            fragment = LeadDetailFragment.newInstance(leadId, true)
        } else {
            try {
                if (TextUtils.isEmpty(lead.name)) {
                    // With no parsed name, text containing VCARD in any letter case is handed raw
                    // to the form; otherwise the parsed lead fills the form.
                    if (capturedText.toUpperCase().contains("VCARD")) {
                        fragment = LeadFormFragment.newInstance(capturedText)
                    } else {
                        fragment = LeadFormFragment.newInstance(lead)
                    }
                } else {
                    fragment = LeadFormFragment.newInstance(lead)
                }
            } catch (e: Exception) {
                // Any exception while building the form falls back to an empty lead form, so a
                // scan still opens a screen.
                fragment = LeadFormFragment()
            }

        }

        // Closed after both branches, since the cursor is opened before the credential check.
        leadCursor.close()

        if (fragment != null && !baseActivity.isFinishing) {
            baseActivity.supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null)
                .commit()
        }
    }
}
