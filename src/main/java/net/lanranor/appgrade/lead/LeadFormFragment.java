/*
 * Shows and saves the form for a single lead: its contact details, credential, star rating with a
 * note, and a photo. onCreate selects the lead from one of three sources: a stored id for editing,
 * scanned text parsed as a vCard, or a lead held in a static field. It then looks up a matching
 * person by credential id. In the form, any empty lead value falls back to the person's value.
 * saveOrUpdate copies the form back into the lead, checks the email and the configured required
 * fields, and stores the lead, its rating bookmark and a backup before leaving the screen. Camera
 * capture is gated by runtime permissions; the captured file is rotated to match its EXIF
 * orientation and becomes the lead photo.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.Camera;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

@RuntimePermissions
public class LeadFormFragment extends ContentFragment implements MainActivity.OnBackPressedListener{

    /**
     * Request codes 5 and 6 are handed back to the dispatcher in onRequestPermissionsResult. Code
     * 200 is this class's own request for storage reading.
     */
    private static final int REQUEST_PERMISSION_ALLOW_WRITE = 5;
    private static final int REQUEST_PERMISSION_START_CAMERA = 6;
    private static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 200;
    /**
     * Argument keys: an id puts the form in editing mode, and text holds scanned content to parse.
     */
    private static final String LEAD_ID = "leadId";
    private static final String LEAD_CAPTURED_TEXT = "leadText";

    /**
     * This array is requested in every onCreate, and a grant triggers a backup send.
     */
    String[] mPermissions = {READ_EXTERNAL_STORAGE};

    /**
     * These views are assigned by the generated ViewBinder during onCreateView and nulled again on
     * unbind. They are only valid between those two calls.
     */
    @Bind(R.id.lead_name) EditText mLeadName;
    @Bind(R.id.lead_credential) TextView mLeadCredential;
    @Bind(R.id.lead_credential_text) TextView mLeadCredentialText;
    @Bind(R.id.lead_credential_type) TextView mLeadCredentialType;
    @Bind(R.id.lead_credential_type_text) TextView mLeadCredentialTypeText;
    @Bind(R.id.lead_incomplete_profile_button) ColoredTextView mLeadIncompleteProfileButton;
    @Bind(R.id.lead_company) EditText mLeadCompany;
    @Bind(R.id.lead_job_title) EditText mLeadJobTitle;
    @Bind(R.id.lead_phone) EditText mLeadPhone;
    @Bind(R.id.lead_email) EditText mLeadEmail;
    @Bind(R.id.lead_city) EditText mLeadCity;
    @Bind(R.id.lead_state) EditText mLeadState;
    @Bind(R.id.lead_country) EditText mLeadCountry;
    @Bind(R.id.lead_info) EditText mLeadInfo;
    @Bind(R.id.save_lead) BorderlessButton mLeadButtonSave;
    @Bind(R.id.ratingBar) RatingBar mRating;
    @Bind(R.id.lead_description) EditText mLeadDescription;
    @Bind(R.id.profile_image) ImageView mPhoto;
    @Bind(R.id.lead_contact_title) ColoredTextView mContactTitle;
    @Bind(R.id.lead_info_title) ColoredTextView mInfoTitle;
    @Bind(R.id.lead_contact_card) CardView mCardContact;
    @Bind(R.id.lead_about_card) CardView mCardAbout;
    @Bind(R.id.lead_rating_title) TextView mRatingTitle;
    @Bind(R.id.lead_qualification_title) ColoredTextView mQualificationTitle;
    @Bind(R.id.lead_participant_title) ColoredTextView mParticipantTitle;


    /**
     * The lead that the form reads from and writes to. onCreate always sets it, so later methods
     * dereference it without checks.
     */
    private Lead mLead;
    /**
     * Starts as an empty Person so the fallback reads in fillFormFields, configurePhoto and
     * saveOrUpdate have an object even when no credential lookup runs.
     */
    private Person mPerson = new Person();
    /**
     * Static, so it is shared by all instances. newInstance(Lead) sets it, and onCreate of any
     * instance created with arguments clears it.
     */
    private static Lead mScannedLead;
    /**
     * Loaded by getRequiredFields inside configureTextFields. setHint and isRequiredDataFilled
     * both read it, so it must be loaded before either one runs.
     */
    private List<String> mRequiredField;
    /**
     * The timestamp used to name the camera file. It survives recreation through the instance
     * state bundle.
     */
    private String mPhotoCameraId;

    /**
     * The screen label sent with every analytics event from this form.
     */
    private String mScreenName = "Lead Detail";
    /**
     * The elapsed-realtime millisecond time of the last save that was accepted.
     */
    private long mLastClickTime = 0;

    /**
     * Clicks closer than one second apart are ignored, and the timestamp is only updated for
     * accepted clicks. For example, clicks at 5000 and 5600 ms give one save; a third click at
     * 6100 ms is accepted, because 6100 − 5000 = 1100.
     */
    @OnClick(R.id.save_lead)
    public void saveLeadOnClickListener() {
        // Avoid double click
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        saveOrUpdate();
    }

    /**
     * This starts a two-step chain. The dispatcher first checks write storage and camera before
     * calling allowWritePermission, which then checks camera again before calling startCamera.
     */
    @OnClick(R.id.profile_image)
    public void setProfilePhotoOnClickListener()
    {
        LeadFormFragmentPermissionsDispatcher.allowWritePermissionWithCheck(this);
    }

    /**
     * Runs only after both write storage and camera are granted. It does nothing beyond handing on
     * to the camera check.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void allowWritePermission(){
        LeadFormFragmentPermissionsDispatcher.startCameraWithCheck(this);
    }

    /**
     * Reached through the dispatcher once the camera permission is granted. The capture result
     * arrives later in onActivityResult.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void startCamera(){

        Analytics.sendClickEvent(mScreenName, "Open Camera", mLead.getEntity(), mLead.getId());
        // The millisecond timestamp names the photo file. onActivityResult rebuilds the path from
        // this field, which is saved with the instance state for when the result arrives.
        mPhotoCameraId = String.valueOf(System.currentTimeMillis());
        Camera.start(this, mPhotoCameraId);
    }

    /**
     * Builds the editing mode: the id argument makes isEditing true, and onCreate loads the stored
     * lead for the current event.
     */
    public static LeadFormFragment newInstance(long leadId) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();

        Bundle args = new Bundle();
        args.putLong(LEAD_ID, leadId);

        leadFormFragment.setArguments(args);

        return leadFormFragment;
    }

    /**
     * Empty text still produces a non-null, empty bundle. onCreate then clears mScannedLead and,
     * since neither key is present, creates a new blank Lead.
     */
    public static LeadFormFragment newInstance(String text){
        LeadFormFragment leadFormFragment = new LeadFormFragment();

        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(text)) {
            args.putString(LEAD_CAPTURED_TEXT, text);
        }

        leadFormFragment.setArguments(args);

        return leadFormFragment;
    }

    public static LeadFormFragment newInstance(Lead lead) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();

        // No arguments are set here, so getArguments() stays null and isEditing() returns false.
        // onCreate then falls through to the mScannedLead branch.
        leadFormFragment.mScannedLead = lead;

        return leadFormFragment;
    }

    /**
     * The order matters here. The saved camera id is restored first, then the static scanned lead
     * is discarded if arguments exist, and finally a single branch picks mLead. A scanned lead
     * with an empty credential id ends in the blank-lead branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This request is made on every creation, including re-creations. The result is handled
        // under code 200 in onRequestPermissionsResult.
        requestPermissions(mPermissions, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);

        if (savedInstanceState != null) {
            mPhotoCameraId = savedInstanceState.getString("mPhotoCameraId");
        }

        // Any instance built with arguments drops a scanned lead left in the static field, so it
        // cannot leak into an unrelated form.
        if (getArguments() != null) {
            mScannedLead = null;
        }

        // The lead is looked up by the id argument together with the current event slug. A person
        // is only fetched when the stored lead has a credential id.
        if (isEditing()) {
            mLead = Lead.retrieveData(getArguments().getLong(LEAD_ID), AppgradeApplication.getCurrentEventSlug());

            // Get person if exists
            if (!TextUtils.isEmpty(mLead.getCredentialId())) {
                mPerson = Person.retrieveByCredentialId(mLead.getCredentialId());
            }

        } else if (getArguments() != null && getArguments().containsKey(LEAD_CAPTURED_TEXT)) {

            // The same scanned text is parsed into lead fields and also kept verbatim on the lead.
            mLead = Lead.vCardToLead(getArguments().getString(LEAD_CAPTURED_TEXT));
            mLead.setScannedInfo(getArguments().getString(LEAD_CAPTURED_TEXT));

            // Show dialog
            if(formIsIncomplete())
            {
                showIncompleteProfileDialog();
            }

            // Get person if exists
            if (!TextUtils.isEmpty(mLead.getCredentialId())) {
                mPerson = Person.retrieveByCredentialId(mLead.getCredentialId());
            }

        } else if (mScannedLead != null && !TextUtils.isEmpty(mScannedLead.getCredentialId())){

            mLead = mScannedLead;

            // Get person if exists
            mPerson = Person.retrieveByCredentialId(mScannedLead.getCredentialId());

            // Show dialog
            if(formIsIncomplete())
            {
                showIncompleteProfileDialog();
            }

        } else {
            mLead = new Lead();
        }
    }

    /**
     * The view must be bound before anything else. configureTextFields loads the required-field
     * list before fillFormFields and saves read it. The rating listener is attached before
     * setRating below, so the listener also updates the title and colour for a restored rating.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View leadView = inflater.inflate(R.layout.fragment_lead_form, container, false);
        ButterKnife.bind(this, leadView);

        configActionBar();

        // Configure text fields
        configureTextFields();

        // Fill form
        fillFormFields();

        // Show photo
        configurePhoto();

        // Show incomplete profile button
        showIncompleteProfileButton();

        // Show ratingBar text & color
        onRatingChangeListener();

        // Auto focus and show keyboard
        if (TextUtils.isEmpty(mLead.getName())) {
            // The keyboard only pops up for a form with no name yet, which is typical of a new,
            // unscanned lead.
            mLeadName.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }

        // Rating bookmark
        Bookmark ratingBookmark = mLead.getBookmarks().get("rating");

        if (ratingBookmark != null) {
            // mutate gives this bar its own drawable state, so the colour filter does not tint
            // other bars that share the same drawable.
            mRating.getProgressDrawable().mutate();
            mRating.getProgressDrawable().setColorFilter(ResourceManager.getColor(R.color.rating5), PorterDuff.Mode.SRC_ATOP);
            mRating.setRating(ratingBookmark.getValue());
            mLeadDescription.setText(ratingBookmark.getInfo());
        }

        return leadView;
    }

    /**
     * The back listener is registered while the fragment is resumed and removed in onPause. That
     * way back presses only reach doBack while this form is in front.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Handle back button press
        ((MainActivity)getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that onActivityResult can rebuild the photo path after the fragment is
        // re-created.
        outState.putString("mPhotoCameraId", mPhotoCameraId);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden and the back listener removed before super.onPause.
        KeyboardResources.hideKeyboard(getActivity());
        ((MainActivity)getActivity()).setOnBackPressedListener(null);
        super.onPause();
    }

    /**
     * Back never leaves the screen directly. The dialog offers a choice between saving and
     * discarding.
     */
    @Override
    public void doBack() {
        showBackButtonDialog();
    }

    /**
     * The credential rows become visible for an edited lead with a credential, for scanned text,
     * or for a held scanned lead. Each text field then takes the lead's value if it is non-empty,
     * otherwise the person's value, otherwise "".
     */
    protected void fillFormFields() {
        if (isEditing() && !TextUtils.isEmpty(mLead.getCredentialId()) ||
                getArguments() != null && getArguments().containsKey(LEAD_CAPTURED_TEXT) ||
                mScannedLead != null && !mScannedLead.getCredentialId().isEmpty() ) {
            mLeadCredential.setVisibility(View.VISIBLE);
            mLeadCredentialText.setVisibility(View.VISIBLE);
        }

        mLeadName.setText(!TextUtils.isEmpty(mLead.getName()) ? mLead.getName() : (!TextUtils.isEmpty(mPerson.getName()) ? mPerson.getName() : ""));
        mLeadCredential.setText(ResourceManager.getString(R.string.lead_form_credential_title));
        mLeadCredentialText.setText(!TextUtils.isEmpty(mLead.getCredentialId()) ? mLead.getCredentialId() : "");

        if (!TextUtils.isEmpty(mLead.getCredentialType())) {
            mLeadCredentialType.setVisibility(View.VISIBLE);
            mLeadCredentialTypeText.setVisibility(View.VISIBLE);
            mLeadCredentialType.setText(ResourceManager.getString(R.string.lead_form_credential_type));
            mLeadCredentialTypeText.setText(mLead.getCredentialType());
        }

        mLeadCompany.setText(!TextUtils.isEmpty(mLead.getCompanyName()) ? mLead.getCompanyName() : (!TextUtils.isEmpty(mPerson.getCompanyName()) ? mPerson.getCompanyName() : ""));
        mLeadJobTitle.setText(!TextUtils.isEmpty(mLead.getJobTitle()) ? mLead.getJobTitle() : (!TextUtils.isEmpty(mPerson.getJobTitle()) ? mPerson.getJobTitle() : ""));
        mLeadPhone.setText(!TextUtils.isEmpty(mLead.getPhone()) ? mLead.getPhone() : (!TextUtils.isEmpty(mPerson.getPhone()) ? mPerson.getPhone() : ""));
        mLeadEmail.setText(!TextUtils.isEmpty(mLead.getEmail()) ? mLead.getEmail() : (!TextUtils.isEmpty(mPerson.getMail()) ? mPerson.getMail() : ""));
        mLeadCity.setText(!TextUtils.isEmpty(mLead.getCity()) ? mLead.getCity() : (!TextUtils.isEmpty(mPerson.getCity()) ? mPerson.getCity() : ""));
        mLeadState.setText(!TextUtils.isEmpty(mLead.getState()) ? mLead.getState() : (!TextUtils.isEmpty(mPerson.getState()) ? mPerson.getState() : ""));
        mLeadCountry.setText(!TextUtils.isEmpty(mLead.getCountry()) ? mLead.getCountry() : (!TextUtils.isEmpty(mPerson.getCountry()) ? mPerson.getCountry() : ""));
        mLeadInfo.setText(!TextUtils.isEmpty(mLead.getInfo()) ? mLead.getInfo() : (!TextUtils.isEmpty(mPerson.getInfo()) ? mPerson.getInfo() : ""));
    }

    /**
     * && binds tighter than ||, so the result is true if either object is null, if no name exists,
     * or if any visible contact field among company, job title, phone and email is empty in both
     * lead and person. Example: with "phone" hidden and a name present, an empty email gives true,
     * while an empty phone alone gives false.
     */
    private boolean formIsIncomplete() {

        List<String> hiddenInformation = ResourceManager.getConfigList("lead_retrieved_hidden_fields");

        return   mLead == null ||
                mPerson == null ||
                mLead.getName() == null && mPerson.getName() == null ||
                TextUtils.isEmpty(mLead.getName()) && TextUtils.isEmpty(mPerson.getName()) ||
                !hiddenInformation.contains("company_name")
                        && TextUtils.isEmpty(mLead.getCompanyName())
                        && TextUtils.isEmpty(mPerson.getCompanyName()) ||
                !hiddenInformation.contains(("job_title"))
                        && TextUtils.isEmpty(mLead.getJobTitle())
                        && TextUtils.isEmpty(mPerson.getJobTitle()) ||
                !hiddenInformation.contains("phone")
                        && TextUtils.isEmpty(mLead.getPhone())
                        && TextUtils.isEmpty(mPerson.getPhone()) ||
                !hiddenInformation.contains("email")
                        && TextUtils.isEmpty(mLead.getEmail())
                        && TextUtils.isEmpty(mPerson.getMail());
    }

    /**
     * The list is read for the current event slug, whereas the hidden-field list is read without
     * one.
     */
    protected void getRequiredFields() {
        this.mRequiredField = ResourceManager.getConfigList("lead_retrieved_required_fields", AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * A required key gets " *" added to the resource text. For example, when "email" is required,
     * the email field's hint ends with " *".
     */
    protected void setHint(EditText textInput, String key, int resourceText){
        String nameHint = ResourceManager.getString(resourceText);
        if (mRequiredField.contains(key)) nameHint += " *";
        textInput.setHint(nameHint);
    }

    /**
     * Opts into the options menu, hides the banner and sets the action bar title from the
     * "lead_retrieved_detail" string.
     */
    protected void configActionBar() {
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString("lead_retrieved_detail"));
    }

    /**
     * Delete and share are always hidden. Save is shown only when the lead already has a non-zero
     * id.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);

        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);

        if (mLead.getId() != 0){
            menu.findItem(R.id.menu_save).setVisible(true);
        }
    }

    /**
     * The save item triggers the same path as the save button, and super's result is still
     * returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save){
            saveOrUpdate();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The contact card is hidden only when company, job title, phone and email are all hidden.
     * City, state and country are hidden one by one and never affect the card. "info" hides the
     * whole about card.
     */
    private void configureTextFields() {

        List<String> hiddenInformation = ResourceManager.getConfigList("lead_retrieved_hidden_fields");
        if (hiddenInformation.contains("info")) mCardAbout.setVisibility(View.GONE);

        if (hiddenInformation.contains("company_name") && hiddenInformation.contains(("job_title")) && hiddenInformation.contains("phone") && hiddenInformation.contains("email"))
        {
            mCardContact.setVisibility(View.GONE);
        }

        if (hiddenInformation.contains("company_name")) mLeadCompany.setVisibility(View.GONE);
        if (hiddenInformation.contains(("job_title"))) mLeadJobTitle.setVisibility(View.GONE);
        if (hiddenInformation.contains("phone")) mLeadPhone.setVisibility(View.GONE);
        if (hiddenInformation.contains("email")) mLeadEmail.setVisibility(View.GONE);
        if (hiddenInformation.contains("city")) mLeadCity.setVisibility(View.GONE);
        if (hiddenInformation.contains("state")) mLeadState.setVisibility(View.GONE);
        if (hiddenInformation.contains("country")) mLeadCountry.setVisibility(View.GONE);

        mInfoTitle.setText(ResourceManager.getString(R.string.section_about));

        mParticipantTitle.setText(ResourceManager.getString(R.string.lead_title_participant));
        mQualificationTitle.setText(ResourceManager.getString(R.string.lead_title_qualification));
        mRatingTitle.setText(ResourceManager.getString(R.string.lead_rating));
        mContactTitle.setText(ResourceManager.getString(R.string.lead_title_contact));

        getRequiredFields();

        setHint(mLeadName, "name", R.string.lead_name);
        setHint(mLeadDescription, "description", R.string.lead_description_hint);
        setHint(mLeadCompany, "company_name", R.string.lead_company);
        setHint(mLeadJobTitle, "job_title", R.string.lead_job);
        setHint(mLeadPhone, "phone", R.string.lead_phone);
        setHint(mLeadEmail, "email", R.string.lead_email);
        setHint(mLeadCity, "city", R.string.lead_city);
        setHint(mLeadState, "state", R.string.lead_state);
        setHint(mLeadCountry, "country", R.string.lead_country);
        setHint(mLeadInfo, "info", R.string.section_about);

        // The button reads as a save for a stored lead and as an add for anything else.
        if (isEditing()){
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_save_button));
        } else {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_add));
        }
    }

    /**
     * The form is always copied into mLead before validation, so a failed check still leaves the
     * edits on the object. The credential id is taken from the read-only text view, and the photo
     * keeps the lead's value or falls back to the person's. The email is checked before the
     * required fields, and only a full pass saves and leaves the screen.
     */
    private void saveOrUpdate(){
        mLead.setName(mLeadName.getText().toString().trim());
        mLead.setCompanyName(mLeadCompany.getText().toString().trim());
        mLead.setJobTitle(mLeadJobTitle.getText().toString().trim());
        mLead.setPhone(mLeadPhone.getText().toString().trim());
        mLead.setEmail(mLeadEmail.getText().toString().trim());
        mLead.setCity(mLeadCity.getText().toString().trim());
        mLead.setState(mLeadState.getText().toString().trim());
        mLead.setCountry(mLeadCountry.getText().toString().trim());
        mLead.setInfo(mLeadInfo.getText().toString().trim());
        mLead.setPersonId(mPerson.getId());
        mLead.setCredentialId(mLeadCredentialText.getText().toString().trim());
        mLead.setPhoto(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto() : !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "");

        // Get type
        mLead.setCredentialType(!TextUtils.isEmpty(mLead.getCredentialType()) ? mLead.getCredentialType() : "");

        if (EmailValidator.isInvalid(mLead.getEmail())) {
            showIncorrectMail();

        } else if (isRequiredDataFilled()) {
            saveLead();

            popBackStack();

            KeyboardResources.hideKeyboard(getBaseActivity());
        } else {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.lead_error_form_empty), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Editing pops back to the entry at index 1 inclusive. With a stack of A, B, C, form, this
     * removes B, C and the form, leaving A. Any other mode pops just this form and, if fast scan
     * is enabled, reopens the barcode reader.
     */
    private void popBackStack() {

        FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();

        if (isEditing()) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        } else {
            fragmentManager.popBackStack();

            if(ResourceManager.getFlag("lead_fast_scan_enable"))
            {
                // The reader is started from the first EntryFragment or LeadFragment found, so the
                // scan result is returned to that fragment with LeadFragment's request code.
                List<Fragment> fragments = fragmentManager.getFragments();

                for(Fragment fragment : fragments)
                {
                    if(fragment instanceof EntryFragment || fragment instanceof LeadFragment)
                    {
                        Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
                        fragment.startActivityForResult(intent, LeadFragment.BARCODE_REQUEST_CODE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Editing means arguments exist and contain the id key. newInstance(Lead) sets no arguments,
     * so it is never editing.
     */
    private boolean isEditing(){
        if(getArguments() != null)
        {
            return getArguments().containsKey(LEAD_ID);
        }
        return false;
    }

    private boolean hasReadPermission()
    {
        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The lead is stored first, then the rating bookmark only if the lead's id is non-zero at that
     * point, then a local backup. The backup is sent only when read storage is granted. The rating
     * is cast to int, so 3.5 stars is saved as 3.
     */
    private void saveLead()
    {
        LeadManager.save(mLead);
        Toast.makeText(AppgradeApplication.getContext(), ResourceManager.getString(R.string.lead_save_success), android.widget.Toast.LENGTH_SHORT).show();

        if(mLead.getId() != 0)
        {
            BookmarkManager.saveActionAsync(mLead, "rating", mLeadDescription.getText().toString(), (int)mRating.getRating(), 1);
        }

        LeadBackup leadBackup = new LeadBackup();
        leadBackup.save(mLead);

        if (hasReadPermission()) {
            leadBackup.send();
        }
    }

    /**
     * Ratings are truncated to an int, and the colour and text are looked up by constructed
     * resource names. For example, 4.5 gives 4, which selects colour "rating4" and string
     * "lead_rating_4".
     */
    private void onRatingChangeListener(){
        mRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                int ratingValue = (int)rating;

                Context context = AppgradeApplication.getContext();
                int resRatingColor = context.getResources().getIdentifier("rating" + ratingValue, "color", context.getPackageName());
                int resRatingString = context.getResources().getIdentifier("lead_rating_" + ratingValue, "string", context.getPackageName());

                mRatingTitle.setText(ResourceManager.getString(resRatingString));
                mRating.getProgressDrawable().setColorFilter(ResourceManager.getColor(resRatingColor), PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    /**
     * The image source follows the same lead-then-person-then-"" order as saving. An empty source
     * shows the add-picture icon. The placeholder is centred without cropping, while a real photo
     * is cropped to fill the view.
     */
    private void configurePhoto(){
        // Show photo
        // Display options
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_add_picture) // Error
                .showImageOnLoading(R.drawable.icon_add_picture)
                .showImageForEmptyUri(R.drawable.icon_add_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Get image from lead or person
        ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto() : !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "", mPhoto, options);
        mPhoto.setBackgroundColor(AppgradeApplication.listSectionColor);
        mPhoto.setVisibility(View.VISIBLE);

        // Scale type
        if (TextUtils.isEmpty(mLead.getPhoto()) && TextUtils.isEmpty(mPerson.getPhoto())){
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * The button appears only when the form is incomplete and it came from an edited lead with a
     * credential, from scanned text, or from a held scanned lead. A blank new lead never shows it.
     */
    private void showIncompleteProfileButton() {
        if (isEditing() && formIsIncomplete() && !TextUtils.isEmpty(mLead.getCredentialId()) ||
                getArguments() != null && getArguments().containsKey(LEAD_CAPTURED_TEXT) && formIsIncomplete() ||
                mScannedLead != null && formIsIncomplete()
                ) {
            mLeadIncompleteProfileButton.setVisibility(View.VISIBLE);

            mLeadIncompleteProfileButton.setText(ResourceManager.getString(R.string.lead_incomplete_profile_button));
            mLeadIncompleteProfileButton.setTextColor(ResourceManager.getColor(R.color.text));
            mLeadIncompleteProfileButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_other, 0);

            mLeadIncompleteProfileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showIncompleteProfileDialog();
                }
            });

        }
    }

    private void showIncorrectMail(){
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail));
    }

    /**
     * The neutral button has no listener, so the button only closes the dialog.
     */
    private void openDialog(String title, String message){

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    /**
     * Save runs the full validation path, so a failed check keeps the user on the form. Discard
     * leaves through popBackStack without writing the form into storage.
     */
    private void showBackButtonDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceManager.getString(R.string.lead_back_title))
                .setMessage(ResourceManager.getString(R.string.lead_back_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_back_save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        saveOrUpdate();
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.lead_back_discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        popBackStack();
                    }
                });

        builder.show();
    }

    /**
     * This is informational only, and its single button just dismisses it.
     */
    private void showIncompleteProfileDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ResourceManager.getString(R.string.lead_incomplete_profile_title))
                .setMessage(ResourceManager.getString(R.string.lead_incomplete_profile_description))
                .setCancelable(true)
                .setPositiveButton(ResourceManager.getString(R.string.lead_incomplete_profile_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Names with no matching field are skipped. Only truly empty text fails, so a field containing
     * only spaces counts as filled here even though saving trims it.
     */
    private boolean isRequiredDataFilled(){

        for(String name : mRequiredField)
        {
            EditText text = getEditTextFieldByName(name);
            if(text != null && TextUtils.isEmpty(text.getText()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * This maps configuration keys to the form's editable fields. Any other key returns null.
     */
    private EditText getEditTextFieldByName(String name)
    {
        switch(name)
        {
            case "name":
                return mLeadName;
            case "job_title":
                return mLeadJobTitle;
            case "company_name":
                return mLeadCompany;
            case "info":
                return mLeadInfo;
            case "email":
                return mLeadEmail;
            case "description":
                return mLeadDescription;
            case "phone":
                return mLeadPhone;
            case "city":
                return mLeadCity;
            case "state":
                return mLeadState;
            case "country":
                return mLeadCountry;
            default:
                return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case REQUEST_PERMISSION_ALLOW_WRITE:
                // Requests 5 and 6 go to the permissions dispatcher, which calls the matching
                // @NeedsPermission method once permission is granted.
                LeadFormFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
                break;
            case REQUEST_PERMISSION_START_CAMERA:
                LeadFormFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
                break;
            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LeadBackup().send();
                }
                break;
        }
    }

    /**
     * The capture is read back from its file, rotated upright, and written over the same file as
     * JPEG at quality 85. If an IOException occurs, the stack trace is printed, but the path is
     * still set on the lead and the photo refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera.REQUEST_CODE with RESULT_OK is taken as a finished capture of the file named by
        // mPhotoCameraId.
        if (requestCode == Camera.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Analytics.sendClickEvent(mScreenName, "Attach Photo", mLead.getEntity(), mLead.getId());

            String imagePath = "file://" + Camera.sPreFix + mPhotoCameraId + ".jpg";

            try {
                Uri imageUri = Uri.parse(imagePath);
                int rotation = getRotationFromCamera(imageUri);
                Bitmap bm = android.provider.MediaStore.Images.Media
                        .getBitmap(AppgradeApplication.getContext().getContentResolver(), imageUri);
                bm = rotate(bm, rotation);
                File image = new File(Camera.sPreFix + mPhotoCameraId + ".jpg");
                // The finally block closes the stream even when compress or flush throws; the
                // outer catch then handles the failure.
                FileOutputStream fOut = new FileOutputStream(image);
                try {
                    bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                } finally {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            mLead.setPhoto(imagePath);
            configurePhoto();
        }
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, or any exception
     * while reading, gives 0, which means no rotation.
     */
    private int getRotationFromCamera(Uri imageFile) {
        int rotate = 0;
        try {

            getActivity().getContentResolver().notifyChange(imageFile, null);
            // getPath drops the file scheme, leaving the plain file path that ExifInterface opens.
            ExifInterface exif = new ExifInterface(imageFile.getPath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * A rotation of 0 returns the same bitmap. Otherwise a filtered, rotated copy is made, whose
     * width and height swap for 90 and 270 degrees.
     */
    private Bitmap rotate(Bitmap bm, int rotation) {
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }
        return bm;
    }

}
