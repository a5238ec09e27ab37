/*
 * Connects each annotated view field of the lead form fragment to its view in the inflated layout,
 * and wires two click handlers. The fields are filled in bind and set back to null in unbind. Each
 * view is looked up by resource id, then cast to the field's declared type. The quoted description
 * strings name the field or method in any error the finder raises when a view is missing or has
 * the wrong type.
 */
package net.lanranor.appgrade.lead;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * ButterKnife's bind call reaches this binder; the type bound T gives it direct access to the
 * fragment's package-private fields.
 */
public class LeadFormFragment$$ViewBinder<T extends net.lanranor.appgrade.lead.LeadFormFragment> implements ViewBinder<T> {
  /**
   * The source is the root view passed to ButterKnife.bind, so every id must be present in the
   * layout that onCreateView inflates. findRequiredView fails at once for any absent id instead of
   * leaving a null field, and the bind stops at that view.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener below attaches to whichever view was
    // found just before it.
    View view;
    view = finder.findRequiredView(source, R.id.lead_participant_title, "field 'mParticipantTitle'");
    target.mParticipantTitle = finder.castView(view, R.id.lead_participant_title, "field 'mParticipantTitle'");
    view = finder.findRequiredView(source, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    target.mQualificationTitle = finder.castView(view, R.id.lead_qualification_title, "field 'mQualificationTitle'");
    view = finder.findRequiredView(source, R.id.lead_rating_title, "field 'mRatingTitle'");
    target.mRatingTitle = finder.castView(view, R.id.lead_rating_title, "field 'mRatingTitle'");
    view = finder.findRequiredView(source, R.id.lead_contact_title, "field 'mContactTitle'");
    target.mContactTitle = finder.castView(view, R.id.lead_contact_title, "field 'mContactTitle'");
    view = finder.findRequiredView(source, R.id.lead_about_card, "field 'mCardAbout'");
    target.mCardAbout = finder.castView(view, R.id.lead_about_card, "field 'mCardAbout'");
    view = finder.findRequiredView(source, R.id.lead_contact_card, "field 'mCardContact'");
    target.mCardContact = finder.castView(view, R.id.lead_contact_card, "field 'mCardContact'");
    view = finder.findRequiredView(source, R.id.lead_info_title, "field 'mInfoTitle'");
    target.mInfoTitle = finder.castView(view, R.id.lead_info_title, "field 'mInfoTitle'");
    // This view serves both as a field and as a click target, so its description names both the
    // field and the method.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'mPhoto' and method 'setProfilePhotoOnClickListener'");
    target.mPhoto = finder.castView(view, R.id.profile_image, "field 'mPhoto'");
    // The debouncing listener from ButterKnife drops rapid repeat clicks and then calls the
    // fragment method. That method starts the permission check that leads to the camera.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.setProfilePhotoOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.lead_name, "field 'mLeadName'");
    target.mLeadName = finder.castView(view, R.id.lead_name, "field 'mLeadName'");
    view = finder.findRequiredView(source, R.id.lead_credential, "field 'mLeadCredential'");
    target.mLeadCredential = finder.castView(view, R.id.lead_credential, "field 'mLeadCredential'");
    view = finder.findRequiredView(source, R.id.lead_credential_text, "field 'mLeadCredentialText'");
    target.mLeadCredentialText = finder.castView(view, R.id.lead_credential_text, "field 'mLeadCredentialText'");
    view = finder.findRequiredView(source, R.id.lead_credential_type, "field 'mLeadCredentialType'");
    target.mLeadCredentialType = finder.castView(view, R.id.lead_credential_type, "field 'mLeadCredentialType'");
    view = finder.findRequiredView(source, R.id.lead_credential_type_text, "field 'mLeadCredentialTypeText'");
    target.mLeadCredentialTypeText = finder.castView(view, R.id.lead_credential_type_text, "field 'mLeadCredentialTypeText'");
    view = finder.findRequiredView(source, R.id.lead_incomplete_profile_button, "field 'mLeadIncompleteProfileButton'");
    target.mLeadIncompleteProfileButton = finder.castView(view, R.id.lead_incomplete_profile_button, "field 'mLeadIncompleteProfileButton'");
    view = finder.findRequiredView(source, R.id.lead_description, "field 'mLeadDescription'");
    target.mLeadDescription = finder.castView(view, R.id.lead_description, "field 'mLeadDescription'");
    view = finder.findRequiredView(source, R.id.lead_company, "field 'mLeadCompany'");
    target.mLeadCompany = finder.castView(view, R.id.lead_company, "field 'mLeadCompany'");
    view = finder.findRequiredView(source, R.id.lead_job_title, "field 'mLeadJobTitle'");
    target.mLeadJobTitle = finder.castView(view, R.id.lead_job_title, "field 'mLeadJobTitle'");
    view = finder.findRequiredView(source, R.id.lead_phone, "field 'mLeadPhone'");
    target.mLeadPhone = finder.castView(view, R.id.lead_phone, "field 'mLeadPhone'");
    view = finder.findRequiredView(source, R.id.lead_email, "field 'mLeadEmail'");
    target.mLeadEmail = finder.castView(view, R.id.lead_email, "field 'mLeadEmail'");
    view = finder.findRequiredView(source, R.id.lead_city, "field 'mLeadCity'");
    target.mLeadCity = finder.castView(view, R.id.lead_city, "field 'mLeadCity'");
    view = finder.findRequiredView(source, R.id.lead_state, "field 'mLeadState'");
    target.mLeadState = finder.castView(view, R.id.lead_state, "field 'mLeadState'");
    view = finder.findRequiredView(source, R.id.lead_country, "field 'mLeadCountry'");
    target.mLeadCountry = finder.castView(view, R.id.lead_country, "field 'mLeadCountry'");
    view = finder.findRequiredView(source, R.id.lead_info, "field 'mLeadInfo'");
    target.mLeadInfo = finder.castView(view, R.id.lead_info, "field 'mLeadInfo'");
    // The save button is bound the same way as the photo: a field plus a debounced click handler.
    view = finder.findRequiredView(source, R.id.save_lead, "field 'mLeadButtonSave' and method 'saveLeadOnClickListener'");
    target.mLeadButtonSave = finder.castView(view, R.id.save_lead, "field 'mLeadButtonSave'");
    // This debounce layer sits in front of the fragment's own one-second guard in
    // saveLeadOnClickListener, so a repeated save tap has to pass both.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.saveLeadOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.ratingBar, "field 'mRating'");
  }

  /**
   * unbind only nulls the fields, which lets the fragment drop its references to the destroyed
   * view hierarchy. The click listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mParticipantTitle = null;
    target.mQualificationTitle = null;
    target.mRatingTitle = null;
    target.mContactTitle = null;
    target.mCardAbout = null;
    target.mCardContact = null;
    target.mInfoTitle = null;
    target.mPhoto = null;
    target.mLeadName = null;
    target.mLeadCredential = null;
    target.mLeadCredentialText = null;
    target.mLeadCredentialType = null;
    target.mLeadCredentialTypeText = null;
    target.mLeadIncompleteProfileButton = null;
    target.mLeadDescription = null;
    target.mLeadCompany = null;
    target.mLeadJobTitle = null;
    target.mLeadPhone = null;
    target.mLeadEmail = null;
    target.mLeadCity = null;
    target.mLeadState = null;
    target.mLeadCountry = null;
    target.mLeadInfo = null;
    target.mLeadButtonSave = null;
    target.mRating = null;
  }
}
