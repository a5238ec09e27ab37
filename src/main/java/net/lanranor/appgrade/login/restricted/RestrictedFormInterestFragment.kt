/*
 * Hosts the interest form and, when the form finishes, opens the main screen instead of whatever
 * the inherited fragment would open next. A companion factory packs eight sign-up strings into the
 * fragment's argument Bundle under the key constants declared beside it. Code that reads the
 * arguments back has to use those same keys.
 */
package net.lanranor.appgrade.login.restricted

import android.content.Intent
import android.os.Bundle

import net.lanranor.appgrade.login.FormInterestFragment
import net.lanranor.appgrade.main.MainActivity

class RestrictedFormInterestFragment : FormInterestFragment() {

    /**
     * The progress dialog is dismissed before the host activity is finished. Finishing the
     * activity removes it from the back stack, so pressing back from MainActivity does not return
     * to this form.
     */
    override fun openNextScreen() {
        baseActivity.dismissProgressDialog()
        activity.finish()
        startActivity(
                Intent().setClass(
                        activity,
                        MainActivity::class.java
                )
        )
    }

    companion object {
        /**
         * Any code can read these keys, but only the companion can change them. newInstance writes
         * every value under these names.
         */
        var NAME = "name"
            private set
        var EMAIL = "email"
            private set
        var PASSWORD = "password"
            private set
        var PHONE = "phone"
            private set
        var INFO = "info"
            private set
        var JOB_TITLE = "jobTitle"
            private set
        var COMPANY = "company"
            private set
        var LINKEDIN_URL = "linkedin_url"
            private set


        /**
         * Each string is stored exactly as given, without any validation, so empty values are kept
         * too. Each key holds one argument, and the returned fragment carries all eight.
         */
        fun newInstance(name: String, email: String, password: String, phone: String, info: String, jobTitle: String, company: String, linkedinUrl: String): RestrictedFormInterestFragment {
            val fragment = RestrictedFormInterestFragment()
            val args = Bundle()

            args.putString(NAME, name)
            args.putString(EMAIL, email)
            args.putString(PASSWORD, password)
            args.putString(PHONE, phone)
            args.putString(INFO, info)
            args.putString(JOB_TITLE, jobTitle)
            args.putString(COMPANY, company)
            args.putString(LINKEDIN_URL, linkedinUrl)

            fragment.arguments = args
            return fragment
        }
    }
}
