/*
 * Wires the recovery-password fragment's views to its fields. bind looks up each view by id in the
 * source, casts it to the field's type and stores it on the target. It also puts a debounced click
 * listener on the send button that calls the target's submit handler. unbind clears every field so
 * the target holds no views afterwards.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

public class FormRecoveryPasswordFragment$$ViewBinder<T extends FormRecoveryPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_message_title, "field 'mLoginTitle'");
    target.mLoginTitle = finder.castView(view, R.id.login_message_title, "field 'mLoginTitle'");
    view = finder.findRequiredView(source, R.id.login_message_description, "field 'mLoginDescription'");
    target.mLoginDescription = finder.castView(view, R.id.login_message_description, "field 'mLoginDescription'");
    // One lookup feeds both the field and the click listener, so the description names both; if
    // the id is missing, the lookup fails with this text in the message.
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'configForgotPasswordButtonListener'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.configForgotPasswordButtonListener();
      }
    });
    // This id comes from a different R class than the other lookups, so the layout must contain
    // that package's overlaid view.
    view = finder.findRequiredView(source, net.lanranor.HairnoreAutonor.R.id.overlaid, "field 'mOverlaid'");
    target.mOverlaid = finder.castView(view, net.lanranor.HairnoreAutonor.R.id.overlaid, "field 'mOverlaid'");
    view = finder.findRequiredView(source, R.id.login_email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.login_email, "field 'mEmail'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the button view.
   */
  @Override public void unbind(T target) {
    target.mLoginTitle = null;
    target.mLoginDescription = null;
    target.mLoginButton = null;
    target.mOverlaid = null;
    target.mEmail = null;
  }
}
