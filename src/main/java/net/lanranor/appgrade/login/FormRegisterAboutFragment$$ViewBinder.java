/*
 * Connects the registration details fragment to its layout. bind finds each of eleven views by id,
 * casts it to the type of its target field and assigns it. It then attaches a debounced click
 * listener to the register button that calls registerUserOnClickListener. Every lookup is
 * required, so the layout must contain all these ids, including those for fields the fragment
 * later leaves hidden; a missing id makes bind fail with the field name in the message. unbind
 * sets the same eleven fields back to null.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

public class FormRegisterAboutFragment$$ViewBinder<T extends FormRegisterAboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aboutTitle, "field 'mRegisterTitle'");
    target.mRegisterTitle = finder.castView(view, R.id.aboutTitle, "field 'mRegisterTitle'");
    view = finder.findRequiredView(source, R.id.aboutDescription, "field 'mRegisterDescription'");
    target.mRegisterDescription = finder.castView(view, R.id.aboutDescription, "field 'mRegisterDescription'");
    view = finder.findRequiredView(source, R.id.register_phone_title, "field 'mRegisterPhoneTitle'");
    target.mRegisterPhoneTitle = finder.castView(view, R.id.register_phone_title, "field 'mRegisterPhoneTitle'");
    view = finder.findRequiredView(source, R.id.register_phone, "field 'mRegisterPhone'");
    target.mRegisterPhone = finder.castView(view, R.id.register_phone, "field 'mRegisterPhone'");
    view = finder.findRequiredView(source, R.id.register_info_title, "field 'mRegisterInfoTitle'");
    target.mRegisterInfoTitle = finder.castView(view, R.id.register_info_title, "field 'mRegisterInfoTitle'");
    view = finder.findRequiredView(source, R.id.register_info, "field 'mRegisterInfo'");
    target.mRegisterInfo = finder.castView(view, R.id.register_info, "field 'mRegisterInfo'");
    view = finder.findRequiredView(source, R.id.register_job_title_title, "field 'mRegisterJobTitleTitle'");
    target.mRegisterJobTitleTitle = finder.castView(view, R.id.register_job_title_title, "field 'mRegisterJobTitleTitle'");
    view = finder.findRequiredView(source, R.id.register_job_title, "field 'mRegisterJobTitle'");
    target.mRegisterJobTitle = finder.castView(view, R.id.register_job_title, "field 'mRegisterJobTitle'");
    view = finder.findRequiredView(source, R.id.register_company_title, "field 'mRegisterCompanyTitle'");
    target.mRegisterCompanyTitle = finder.castView(view, R.id.register_company_title, "field 'mRegisterCompanyTitle'");
    view = finder.findRequiredView(source, R.id.register_company, "field 'mRegisterCompany'");
    target.mRegisterCompany = finder.castView(view, R.id.register_company, "field 'mRegisterCompany'");
    // This single view serves both the button field and its click handler, and the description
    // names both for the failure message.
    view = finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
    target.mRegisterButton = finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
    // The debouncing listener ignores a repeated click that arrives while the current one is still
    // being handled, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerUserOnClickListener();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays attached to the button view.
   */
  @Override public void unbind(T target) {
    target.mRegisterTitle = null;
    target.mRegisterDescription = null;
    target.mRegisterPhoneTitle = null;
    target.mRegisterPhone = null;
    target.mRegisterInfoTitle = null;
    target.mRegisterInfo = null;
    target.mRegisterJobTitleTitle = null;
    target.mRegisterJobTitle = null;
    target.mRegisterCompanyTitle = null;
    target.mRegisterCompany = null;
    target.mRegisterButton = null;
  }
}
