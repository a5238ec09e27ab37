/*
 * Drives the interests step of registration. onCreate fixes the event slug. onCreateView lists
 * each login-option category with a checkbox per sub-category and wires the button to connect.
 * connect gathers the checked ids from mCheckBoxes and refuses to go on while a required category
 * is unanswered. Otherwise it creates a new mUser, builds a PersonBody through createPerson and
 * hands off to the parent's doRequest. Subclasses override checkedCategoryIds and createPerson to
 * preselect ids and build the person another way. openNextScreen may pop one extra back-stack
 * entry before the parent's navigation.
 */
package net.lanranor.appgrade.login

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody
import net.lanranor.database.AppgradeDatabase
import net.lanranor.model.User
import net.lanranor.util.KeyboardResources
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton

/**
 * Last registration step: the event's login-option categories, each with its sub-categories to
 * check. A category whose login_option is above 1 needs at least one checked sub-category. The
 * registration is then sent with the values of the earlier steps and the checked ids.
 */
open class FormInterestFragment : FormCallbackFragment() {

    /**
     * Maps each sub-category id to its checkbox. addCategories fills it and connect reads it.
     * HashMap iteration order is not screen order, so the selected ids are not in display order.
     */
    private val mCheckBoxes = HashMap<Long, CheckBox>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // An EVENT_SLUG argument takes priority; without one, the current event is used.
        // newInstance never sets that key, so fragments built through it use the current event.
        mEventSlug = if (args != null && args.containsKey(EVENT_SLUG)) args.getString(EVENT_SLUG) else AppgradeApplication.getCurrentEventSlug()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseActivity.configureActionBar("")
        // The double-bang throws if the framework passes no inflater.
        val view = inflater!!.inflate(R.layout.fragment_form_interest, container, false)
        view.findViewById<TextView>(R.id.interest_title).text = ResourceManager.getString(R.string.form_interest_title, mEventSlug)
        view.findViewById<TextView>(R.id.interest_description).text = ResourceManager.getString(R.string.form_interest_description, mEventSlug)
        addCategories(view.findViewById<LinearLayout>(R.id.interest_categories))

        val button = view.findViewById<BorderlessButton>(R.id.register_button)
        button.text = ResourceManager.getString(R.string.login_form_create_button, mEventSlug)
        button.setOnClickListener {
            // The keyboard is hidden before connect, so the dialog or next screen is not covered
            // by it.
            KeyboardResources.hideKeyboard(activity)
            connect()
        }
        return view
    }

    private fun addCategories(layout: LinearLayout) {
        // The preselected ids are read once, before any checkbox is created.
        val checked = checkedCategoryIds()
        val database = AppgradeDatabase.getInstance()
        val superCursor = database.retrieveLoginOptionSuperCategories(mEventSlug)
        while (superCursor.moveToNext()) {
            val superId = superCursor.getLong(superCursor.getColumnIndex("_id"))
            val title = TextView(activity)
            title.text = superCursor.getString(superCursor.getColumnIndex("name")) +
                    if (superCursor.getInt(superCursor.getColumnIndex("login_option")) > 1) "*" else ""
            title.setTextColor(AppgradeApplication.listSectionColor)
            layout.addView(title)

            // The full sub-category query is run again for each category and filtered by parent.
            // With 3 categories it is read 3 times, and a sub-category whose parent matches no
            // listed category is never shown.
            val subCursor = database.retrieveLoginOptionSubCategories(mEventSlug)
            while (subCursor.moveToNext()) {
                if (subCursor.getLong(subCursor.getColumnIndex("parent")) == superId) {
                    val id = subCursor.getLong(subCursor.getColumnIndex("_id"))
                    val checkBox = CheckBox(activity)
                    checkBox.text = subCursor.getString(subCursor.getColumnIndex("name"))
                    // A box starts checked when its id is among the preselected ids. For a new
                    // registration the list is empty, so all boxes start unchecked.
                    checkBox.isChecked = checked.contains(id)
                    mCheckBoxes[id] = checkBox
                    layout.addView(checkBox)
                }
            }
            // Each sub-category cursor is closed inside the loop, before the next category's query
            // opens another.
            subCursor.close()
        }
        superCursor.close()
    }

    /**
     * The ids checked when the screen opens; none for a new registration.
     */
    protected open fun checkedCategoryIds(): List<Long> = ArrayList()

    /**
     * The person of the earlier steps, from the arguments.
     */
    protected open fun createPerson(): PersonBody {
        // This reads the values the earlier steps put into the arguments. It needs arguments to be
        // present, and it needs mUser to be set already, because it writes the login name and
        // password into mUser.
        val args = arguments
        val person = PersonBody()
        person.setName(args.getString(NAME))
        person.setEmail(args.getString(EMAIL))
        person.setPhone(args.getString(PHONE))
        person.setInfo(args.getString(INFO))
        person.setJobTitle(args.getString(JOB_TITLE))
        // Every person built here is marked available for meetings and typed as a participant.
        person.setIsAvailableForMeeting(1)
        person.setType("participant")
        person.getMeta().setCompanyName(args.getString(COMPANY))

        // A LinkedIn link is added only when a URL was given. Its name and icon come from the
        // event's resources.
        if (!TextUtils.isEmpty(args.getString(LINKEDIN_URL))) {
            val hyperlink = person.createHyperlink()
            hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug))
            hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug))
            hyperlink.setUrl(args.getString(LINKEDIN_URL))
            person.getHyperlink().add(hyperlink)
        }
        // The e-mail doubles as the login name.
        mUser.setName(args.getString(EMAIL))
        mUser.setPassword(args.getString(PASSWORD))
        return person
    }

    private fun connect() {
        // Ids whose boxes are checked, taken in map order.
        val selected = ArrayList<Long>()
        for ((id, checkBox) in mCheckBoxes) {
            if (checkBox.isChecked) {
                selected.add(id)
            }
        }

        // When a required category lacks a selection, a dialog is shown and nothing is sent.
        if (AppgradeDatabase.getInstance().hasRequiredLoginOptionSuperCategoriesNotSelected(mEventSlug, selected)) {
            AlertDialog.Builder(activity)
                    .setMessage(ResourceManager.getString(R.string.login_error_form_empty, mEventSlug))
                    .setNeutralButton(android.R.string.yes, null)
                    .show()
            return
        }

        // A new User is made on every attempt, before createPerson writes into it. The order
        // matters, and no state carries over from an earlier attempt.
        mUser = User()
        val person = createPerson()
        // The checked ids are set after createPerson, so they replace any categories an override
        // may have set.
        person.setCategory(selected)
        // A participant already stored for the event is edited rather than created.
        val userId = User.getUserId(mEventSlug)
        if (!TextUtils.isEmpty(userId)) {
            // Both ids are filled in, so the request names the stored participant and user.
            person.setId(User.getParticipantId(mEventSlug))
            mUser.setId(userId)
        }
        mUser.setPerson(person)
        // doRequest, from the parent class, sends mUser with the person attached.
        doRequest()
    }

    /**
     * A registration reaches this page through the about step when the event shows about fields,
     * so that page is popped as well.
     */
    override fun openNextScreen() {
        // The extra pop happens only when arguments exist, the event has about fields and the app
        // is not a container. Then the parent's navigation runs either way.
        if (arguments != null && AppgradeApplication.hasAboutFields(mEventSlug) && !AppgradeApplication.isAppContainer()) {
            activity.supportFragmentManager.popBackStack()
        }
        super.openNextScreen()
    }

    companion object {
        /**
         * Public and not private, so other code can pass the event slug under this key; the other
         * keys stay private to this class.
         */
        val EVENT_SLUG = "event_slug"
        private const val NAME = "name"
        private const val EMAIL = "email"
        private const val PASSWORD = "password"
        private const val PHONE = "phone"
        private const val INFO = "info"
        private const val JOB_TITLE = "jobTitle"
        private const val COMPANY = "company"
        private const val LINKEDIN_URL = "linkedin_url"

        /**
         * Puts the values from the earlier steps into the arguments for createPerson. Any of them
         * may be null, and no event slug is set.
         */
        fun newInstance(name: String?, email: String?, password: String?, phone: String?, info: String?, jobTitle: String?, company: String?, linkedinUrl: String?): FormInterestFragment {
            val fragment = FormInterestFragment()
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
