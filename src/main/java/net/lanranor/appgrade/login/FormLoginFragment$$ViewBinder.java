/*
 * Connects FormLoginFragment's view fields to views in its layout, and wires the login and
 * register-site buttons to the fragment's methods. bind looks up each id with findRequiredView,
 * which fails with the quoted field description if the view is absent, then casts it to the
 * field's type. unbind sets every bound field back to null, so the fragment stops holding views
 * once they are released. The description strings serve only the error messages.
 */
package net.lanranor.appgrade.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Binds the login form's fields and its two buttons. Debounced clicks, as in the other binders.
 */
public class FormLoginFragment$$ViewBinder<T extends FormLoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is the root that the finder searches for each id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_email_title, "field 'mEmailTitle'");
    target.mEmailTitle = finder.castView(view, R.id.login_email_title, "field 'mEmailTitle'");
    view = finder.findRequiredView(source, R.id.login_email_field, "field 'mEmailField'");
    target.mEmailField = finder.castView(view, R.id.login_email_field, "field 'mEmailField'");
    view = finder.findRequiredView(source, R.id.login_password_title, "field 'mPasswordTitle'");
    target.mPasswordTitle = finder.castView(view, R.id.login_password_title, "field 'mPasswordTitle'");
    view = finder.findRequiredView(source, R.id.login_password_field, "field 'mPasswordField'");
    target.mPasswordField = finder.castView(view, R.id.login_password_field, "field 'mPasswordField'");
    // The login button is both a field and a click target. The debouncing listener ignores a click
    // that arrives right after one it has just handled, so a double tap runs
    // configLoginButtonListener once.
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'configLoginButtonListener'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configLoginButtonListener();
      }
    });
    // The show-password button, the recover text and the redirect text are bound as fields only;
    // no click is wired for them here.
    view = finder.findRequiredView(source, R.id.showPasswordButton, "field 'showPasswordButton'");
    target.showPasswordButton = finder.castView(view, R.id.showPasswordButton, "field 'showPasswordButton'");
    view = finder.findRequiredView(source, R.id.recoverText, "field 'mRecoverPasswordButton'");
    target.mRecoverPasswordButton = finder.castView(view, R.id.recoverText, "field 'mRecoverPasswordButton'");
    view = finder.findRequiredView(source, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    target.mLoginRedirectText = finder.castView(view, R.id.loginRedirectText, "field 'mLoginRedirectText'");
    // The register-site button gets the same debounced click wiring, calling
    // redirectRegisterSiteOnClickListener.
    view = finder.findRequiredView(source, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton' and method 'redirectRegisterSiteOnClickListener'");
    target.mRedirectRegisterSiteButton = finder.castView(view, R.id.redirect_register_site_button, "field 'mRedirectRegisterSiteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.redirectRegisterSiteOnClickListener();
      }
    });
  }

  /**
   * Clears the same nine fields that bind set. The click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mEmailTitle = null;
    target.mEmailField = null;
    target.mPasswordTitle = null;
    target.mPasswordField = null;
    target.mLoginButton = null;
    target.showPasswordButton = null;
    target.mRecoverPasswordButton = null;
    target.mLoginRedirectText = null;
    target.mRedirectRegisterSiteButton = null;
  }
}
