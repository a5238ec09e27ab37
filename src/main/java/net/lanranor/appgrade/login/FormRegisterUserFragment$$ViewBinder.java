/*
 * Connects the registration fragment's fields to the views of its layout and attaches click
 * handlers to three of those views. bind looks up twelve view ids in source, casts each view to
 * its field's type and stores it on target. unbind later clears the same twelve fields. bind must
 * run before any code reads the fields, and the click listeners stay on the views after unbind.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class FormRegisterUserFragment$$ViewBinder<T extends net.lanranor.appgrade.login.FormRegisterUserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    // castView casts the view to the field's declared type. A layout view of another type fails
    // with the same description.
    target.mLinkedInLayout = finder.castView(view, R.id.login_linkedin_layout, "field 'mLinkedInLayout'");
    view = finder.findRequiredView(source, R.id.login_linkedin_button, "field 'mLinkedInButton' and method 'registerWithLinkedInOnClickListener'");
    target.mLinkedInButton = finder.castView(view, R.id.login_linkedin_button, "field 'mLinkedInButton'");
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a fast
    // double tap starts only one LinkedIn sign-in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerWithLinkedInOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_name_title, "field 'mRegisterNameTitle'");
    target.mRegisterNameTitle = finder.castView(view, R.id.register_name_title, "field 'mRegisterNameTitle'");
    view = finder.findRequiredView(source, R.id.register_name, "field 'mRegisterName'");
    target.mRegisterName = finder.castView(view, R.id.register_name, "field 'mRegisterName'");
    view = finder.findRequiredView(source, R.id.register_email_title, "field 'mRegisterEmailTitle'");
    target.mRegisterEmailTitle = finder.castView(view, R.id.register_email_title, "field 'mRegisterEmailTitle'");
    view = finder.findRequiredView(source, R.id.register_email, "field 'mRegisterEmail'");
    target.mRegisterEmail = finder.castView(view, R.id.register_email, "field 'mRegisterEmail'");
    view = finder.findRequiredView(source, R.id.register_password_title, "field 'mRegisterPasswordTitle'");
    target.mRegisterPasswordTitle = finder.castView(view, R.id.register_password_title, "field 'mRegisterPasswordTitle'");
    view = finder.findRequiredView(source, R.id.register_password, "field 'mRegisterPassword'");
    target.mRegisterPassword = finder.castView(view, R.id.register_password, "field 'mRegisterPassword'");
    view = finder.findRequiredView(source, R.id.termsOfUserCheckbox, "field 'mTermsOfUseCheckbox'");
    target.mTermsOfUseCheckbox = finder.castView(view, R.id.termsOfUserCheckbox, "field 'mTermsOfUseCheckbox'");
    // The view found here both fills mRegisterButton and receives the listener, so taps on that
    // button run registerUserOnClickListener on target.
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerUserOnClickListener();
      }
    });
    view = finder.findRequiredView(source, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    target.mRegisterLoginTermsDescription = finder.castView(view, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
    // The terms link gets its own debounced listener, the third and last one attached in bind.
    view = finder.findRequiredView(source, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite' and method 'openTermsOfUseSite'");
    target.mRegisterLoginTermsSite = finder.castView(view, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTermsOfUseSite();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mLinkedInLayout = null;
    target.mLinkedInButton = null;
    target.mRegisterNameTitle = null;
    target.mRegisterName = null;
    target.mRegisterEmailTitle = null;
    target.mRegisterEmail = null;
    target.mRegisterPasswordTitle = null;
    target.mRegisterPassword = null;
    target.mTermsOfUseCheckbox = null;
    target.mRegisterButton = null;
    target.mRegisterLoginTermsDescription = null;
    target.mRegisterLoginTermsSite = null;
  }
}
