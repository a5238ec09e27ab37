/*
 * Shows a promotional screen for a lead-collection feature and, on its button, either opens a
 * configured web page or a form dialog that sends contact details as a lead. onViewCreated fills
 * the banner and texts from ResourceManager and wires the button, while showBuyFeatureDialog
 * builds the form, prefills it for a logged-in user, checks it and hands a CreateLead to
 * RequestsManager. The outcome arrives later as a local broadcast, which
 * organizationLeadBroadcastReceiver turns into a toast and, on success, a closed dialog. That
 * receiver is registered only between onResume and onPause.
 */
package net.lanranor.appgrade.lead

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import java.util.Calendar
import java.util.Locale

import net.lanranor.R
import net.lanranor.appgrade.webview.WebViewFragment
import net.lanranor.contentmanager.RequestsManager
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead
import net.lanranor.framework.app.ContentFragment
import net.lanranor.framework.app.analytics.Analytics
import net.lanranor.model.Person
import net.lanranor.model.User
import net.lanranor.util.ImageViewUtils
import net.lanranor.util.Placeholder
import net.lanranor.util.Reachability
import net.lanranor.util.ResourceManager
import net.lanranor.views.BorderlessButton
import net.lanranor.views.ColoredTextView
import net.lanranor.views.Toast

class LeadBuyFeatureFragment : ContentFragment() {

    /**
     * Last form dialog shown, kept so the cancel button and the broadcast receiver can close it;
     * it is null until showBuyFeatureDialog first runs, so the safe calls do nothing before then.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater parameter is nullable in this signature, so a null inflater gives a null
        // view.
        return inflater?.inflate(R.layout.fragment_lead_buy_feature, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.configureActionBar(ResourceManager.getString(R.string.lead_retrieved_title))

        // The image URL is read by string key; the image loader shows banner_leads when this URI
        // is empty.
        val buyFeatureURL = ResourceManager.getString("collect_interest_view_image")
        // The empty thumbnail shows both while loading and on failure; memory and disk caching let
        // a revisit skip the download.
        val options = DisplayImageOptions.Builder()
            .showImageOnFail(Placeholder.emptyThumbnailImage())
            .showImageOnLoading(Placeholder.emptyThumbnailImage())
            .showImageForEmptyUri(R.drawable.banner_leads)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build()
        // this.view is the root returned by onCreateView, the same view passed in as the
        // parameter.
        ImageLoader.getInstance().displayImage(buyFeatureURL, this.view.findViewById<ImageView>(R.id.buyFeatureImage), options)
        this.view.findViewById<ColoredTextView>(R.id.buyFeatureTitle).text = ResourceManager.getString(R.string.collect_interest_view_title)
        this.view.findViewById<TextView>(R.id.buyFeatureDescription).text = ResourceManager.getString(R.string.collect_interest_view_description)
        this.view.findViewById<BorderlessButton>(R.id.buyFeatureButton).text = ResourceManager.getString(R.string.collect_interest_view_button)
        this.view.findViewById<BorderlessButton>(R.id.buyFeatureButton).setOnClickListener {
            Analytics.sendEvent("lead", "Click", "collectInterestClick")
            // The redirect mode comes from a config string: "site" opens the configured page,
            // "email" opens the form, and any other value does nothing beyond the analytics event
            // already sent.
            when (ResourceManager.getString("collect_interest_redirect")) {
                CONFIG_SITE -> {
                    baseActivity.switchContent(WebViewFragment.newInstance(ResourceManager.getString("collect_interest_site"), ""))
                    // The web page replaces this content, so the up arrow is enabled to lead back.
                    baseActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                }
                CONFIG_EMAIL -> showBuyFeatureDialog()
            }
        }

        // Apply proportion based on image size
        ImageViewUtils.applyProportion(this.view.findViewById(R.id.buyFeatureImage), context, IMAGE_SIZE_HEIGHT, IMAGE_SIZE_WIDTH)
    }

    private fun showBuyFeatureDialog() {
        val builder = AlertDialog.Builder(activity)
        // The layout is inflated with no parent because the dialog supplies its own container;
        // this local view shadows the fragment's view, so the lookups below search the dialog
        // layout.
        val view = activity.layoutInflater.inflate(R.layout.dialog_lead_buy_feature, null)
        val nameEditText = view.findViewById<EditText>(R.id.nameEditText)
        val emailEditText = view.findViewById<EditText>(R.id.emailEditText)
        val phoneEditText = view.findViewById<EditText>(R.id.phoneEditText)
        val companyEditText = view.findViewById<EditText>(R.id.companyEditText)
        val jobEditText = view.findViewById<EditText>(R.id.jobEditText)

        view.findViewById<TextView>(R.id.titleTextView).text = ResourceManager.getString(R.string.collect_interest_form_title)
        view.findViewById<TextView>(R.id.descriptionTextView).text = ResourceManager.getString(R.string.collect_interest_form_description)
        view.findViewById<TextView>(R.id.nameTextView).text = ResourceManager.getString(R.string.collect_interest_form_name)
        view.findViewById<TextView>(R.id.emailTextView).text = ResourceManager.getString(R.string.collect_interest_form_email)
        view.findViewById<TextView>(R.id.phoneTextView).text = ResourceManager.getString(R.string.collect_interest_form_phone)
        view.findViewById<TextView>(R.id.companyTextView).text = ResourceManager.getString(R.string.collect_interest_form_company)
        view.findViewById<TextView>(R.id.jobTextView).text = ResourceManager.getString(R.string.collect_interest_form_job)
        nameEditText.hint = ResourceManager.getString(R.string.collect_interest_form_name_hint)
        emailEditText.hint = ResourceManager.getString(R.string.collect_interest_form_email_hint)
        phoneEditText.hint = ResourceManager.getString(R.string.collect_interest_form_phone_hint)
        companyEditText.hint = ResourceManager.getString(R.string.collect_interest_form_company_hint)
        jobEditText.hint = ResourceManager.getString(R.string.collect_interest_form_job_hint)
        view.findViewById<TextView>(R.id.cancelButton).text = ResourceManager.getString(R.string.collect_interest_form_cancel)
        view.findViewById<TextView>(R.id.confirmButton).text = ResourceManager.getString(R.string.collect_interest_form_confirm)

        // Prefill applies only to logged-in users; otherwise the fields start empty and show their
        // hints.
        if (User.isLoggedIn()) {
            val person = Person.retrieveMyData()
            nameEditText.setText(person.name)
            emailEditText.setText(person.mail)
            phoneEditText.setText(person.phone)
            companyEditText.setText(person.companyName)
            jobEditText.setText(person.jobTitle)
        }

        // Each call builds a fresh layout, so anything typed is lost on cancel.
        view.findViewById<TextView>(R.id.cancelButton).setOnClickListener { alertDialog?.dismiss() }
        view.findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            // Connectivity is checked before the fields, so offline users see only the connection
            // message.
            if (Reachability.isConnected()) {
                // isEmpty tests for zero length, so a field holding only a space counts as filled.
                val nameIsEmpty = nameEditText.text.isEmpty()
                val emailIsEmpty = emailEditText.text.isEmpty()
                val phoneIsEmpty = phoneEditText.text.isEmpty()
                val companyIsEmpty = companyEditText.text.isEmpty()
                val jobIsEmpty = jobEditText.text.isEmpty()
                // A single empty field out of the five blocks sending.
                if (nameIsEmpty || emailIsEmpty || phoneIsEmpty || companyIsEmpty || jobIsEmpty) {
                    Toast.makeText(baseActivity, ResourceManager.getString(R.string.collect_interest_form_empty), Toast.LENGTH_SHORT).show()
                } else {
                    // The progress dialog stays up until the broadcast receiver dismisses it.
                    baseActivity.showProgressDialog(ResourceManager.getString(R.string.collect_interest_form_send_loading))
                    val createLead = CreateLead()
                    createLead.name = nameEditText.text.toString()
                    createLead.email = emailEditText.text.toString()
                    createLead.phone = phoneEditText.text.toString()
                    createLead.company_name = companyEditText.text.toString()
                    createLead.job_title = jobEditText.text.toString()
                    // Epoch milliseconds are divided down to whole seconds, e.g. 12,345 ms becomes
                    // 12; the locale does not change the instant.
                    createLead.pub_date = Calendar.getInstance(Locale.getDefault()).timeInMillis / 1000
                    // Nothing is returned here; the result comes back as an
                    // ORGANIZATION_LEAD_BROADCAST intent.
                    RequestsManager.createOrganizationLead(createLead)
                }
            } else {
                Toast.makeText(baseActivity, ResourceManager.getString(R.string.no_connection_message), Toast.LENGTH_SHORT).show()
            }
        }
        builder.setView(view)
        // The buttons are custom views, not dialog buttons, so confirming does not close the
        // dialog by itself; it stays open until cancel or a successful send.
        alertDialog = builder.show()
    }

    /**
     * Handles the result of createOrganizationLead and always clears the progress dialog first.
     */
    private val organizationLeadBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            baseActivity.dismissProgressDialog()
            // An intent without the "success" extra is treated as a failure.
            val isSuccess = intent.getBooleanExtra("success", false)
            if (isSuccess) {
                Toast.makeText(activity, ResourceManager.getString(R.string.collect_interest_form_send_success), Toast.LENGTH_LONG).show()
                // The dialog closes only on success; after an error it stays open with the entered
                // values so the user can retry.
                alertDialog?.dismiss()
            } else {
                Toast.makeText(activity, ResourceManager.getString(R.string.collect_interest_form_send_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Registering here means results are received only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        // Register organization lead broadcast which is called when lead is sent
        LocalBroadcastManager.getInstance(activity).registerReceiver(organizationLeadBroadcastReceiver, IntentFilter(ORGANIZATION_LEAD_BROADCAST))
    }

    /**
     * The receiver is removed before super.onPause, pairing with the registration in onResume.
     */
    override fun onPause() {
        // Remove organization lead broadcast
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(organizationLeadBroadcastReceiver)
        super.onPause()
    }

    companion object {
        private val CONFIG_SITE = "site"
        private val CONFIG_EMAIL = "email"
        /**
         * Reference height and width for the banner, passed to applyProportion.
         */
        private val IMAGE_SIZE_HEIGHT = 510f
        private val IMAGE_SIZE_WIDTH = 960f
        /**
         * Public so the sender of the result can use it; the intent action must match this exact
         * string for the receiver to fire.
         */
        val ORGANIZATION_LEAD_BROADCAST = "organization_lead_broadcast"
    }
}
