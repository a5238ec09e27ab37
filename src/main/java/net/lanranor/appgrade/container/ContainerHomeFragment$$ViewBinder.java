/*
 * Connects ContainerHomeFragment's view fields and click handlers to its inflated layout. bind
 * looks up each view by resource id under the given source. It stores the view in the target's
 * matching field, cast to that field's declared type. For clickable views it also attaches a
 * listener that calls a target method. unbind clears the same fields afterward, so the fields hold
 * views only between bind and unbind, and bind needs a layout that contains every listed id.
 */
package net.lanranor.appgrade.container;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class ContainerHomeFragment$$ViewBinder<T extends net.lanranor.appgrade.container.ContainerHomeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout missing any of these ids makes binding
   * fail with an error naming the field or method in the description string, instead of leaving a
   * null field. One local view variable is reused for every lookup, so each listener has to be
   * attached right after its own lookup while view still points at that element.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container_home_header, "field 'mContainerHomeHeader'");
    target.mContainerHomeHeader = finder.castView(view, R.id.container_home_header, "field 'mContainerHomeHeader'");
    view = finder.findRequiredView(source, R.id.container_header_passcode, "field 'mContainerHeaderEventPasscode'");
    target.mContainerHeaderEventPasscode = finder.castView(view, R.id.container_header_passcode, "field 'mContainerHeaderEventPasscode'");
    view = finder.findRequiredView(source, R.id.container_header_description, "field 'mContainerHeaderDescription'");
    target.mContainerHeaderDescription = finder.castView(view, R.id.container_header_description, "field 'mContainerHeaderDescription'");
    view = finder.findRequiredView(source, R.id.container_register_link, "field 'mContainerRegisterLink' and method 'openLogin'");
    target.mContainerRegisterLink = finder.castView(view, R.id.container_register_link, "field 'mContainerRegisterLink'");
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on the register link
    // calls openLogin once rather than twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openLogin();
        }
      });
    view = finder.findRequiredView(source, R.id.container_register_link_description, "field 'mContainerRegisterLinkDescription'");
    target.mContainerRegisterLinkDescription = finder.castView(view, R.id.container_register_link_description, "field 'mContainerRegisterLinkDescription'");
    view = finder.findRequiredView(source, R.id.upcoming_events_layout, "field 'mUpcomingEventsLayout'");
    // The field is declared as a plain View, so the found view is assigned without a cast.
    target.mUpcomingEventsLayout = view;
    view = finder.findRequiredView(source, R.id.container_footer_title, "field 'mContainerFooterTitle'");
    target.mContainerFooterTitle = finder.castView(view, R.id.container_footer_title, "field 'mContainerFooterTitle'");
    view = finder.findRequiredView(source, R.id.container_cancel_button, "field 'mContainerCancelButton' and method 'cancelSearchEvent'");
    target.mContainerCancelButton = finder.castView(view, R.id.container_cancel_button, "field 'mContainerCancelButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cancelSearchEvent();
        }
      });
    view = finder.findRequiredView(source, R.id.container_footer_link, "field 'mContainerFooterLink' and method 'openAboutApp'");
    target.mContainerFooterLink = finder.castView(view, R.id.container_footer_link, "field 'mContainerFooterLink'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openAboutApp();
        }
      });
    view = finder.findRequiredView(source, R.id.container_lock_icon, "field 'mContainerLockIcon'");
    target.mContainerLockIcon = finder.castView(view, R.id.container_lock_icon, "field 'mContainerLockIcon'");
    view = finder.findRequiredView(source, R.id.home_container_qrcode, "field 'mContainerQrcode' and method 'searchEventByQRCode'");
    target.mContainerQrcode = finder.castView(view, R.id.home_container_qrcode, "field 'mContainerQrcode'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.searchEventByQRCode();
        }
      });
    view = finder.findRequiredView(source, R.id.home_container_search, "field 'mContainerSearch' and method 'openEventList'");
    target.mContainerSearch = finder.castView(view, R.id.home_container_search, "field 'mContainerSearch'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.openEventList();
        }
      });
    view = finder.findRequiredView(source, R.id.container_search_arrow, "field 'mSearchArrowButton' and method 'searchArrowButton'");
    target.mSearchArrowButton = finder.castView(view, R.id.container_search_arrow, "field 'mSearchArrowButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.searchArrowButton();
        }
      });
    // This element has a click handler but no field, so it is looked up and not stored, and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.container_linear_layout, "method 'setTextViewFocus'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setTextViewFocus();
        }
      });
  }

  /**
   * Nulls every view field set in bind so the target no longer holds view references; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mContainerHomeHeader = null;
    target.mContainerHeaderEventPasscode = null;
    target.mContainerHeaderDescription = null;
    target.mContainerRegisterLink = null;
    target.mContainerRegisterLinkDescription = null;
    target.mUpcomingEventsLayout = null;
    target.mContainerFooterTitle = null;
    target.mContainerCancelButton = null;
    target.mContainerFooterLink = null;
    target.mContainerLockIcon = null;
    target.mContainerQrcode = null;
    target.mContainerSearch = null;
    target.mSearchArrowButton = null;
  }
}
