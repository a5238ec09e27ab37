/*
 * Connects the fragment's layout views to its fields and click handlers using ButterKnife's
 * Finder, then clears those fields again. bind looks up each id in source, casts the view into the
 * matching field, and for three ids attaches a listener that calls the fragment's handler. unbind
 * nulls the six fields so the fragment stops holding the views. bind must run on an inflated view
 * before any of these fields is read.
 */
package net.lanranor.appgrade.container;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class ContainerCodeNotFoundFragment$$ViewBinder<T extends ContainerCodeNotFoundFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source; the description string names the
    // field and method in that error message.
    view = finder.findRequiredView(source, R.id.container_search_layout, "field 'mContainerSearchLayout'");
    target.mContainerSearchLayout = finder.castView(view, R.id.container_search_layout, "field 'mContainerSearchLayout'");
    view = finder.findRequiredView(source, R.id.container_search_input, "field 'mContainerSearchInput'");
    target.mContainerSearchInput = finder.castView(view, R.id.container_search_input, "field 'mContainerSearchInput'");
    view = finder.findRequiredView(source, R.id.container_search_cancel_button, "field 'mContainerSearchCancelButton' and method 'backToContainerHome'");
    target.mContainerSearchCancelButton = finder.castView(view, R.id.container_search_cancel_button, "field 'mContainerSearchCancelButton'");
    // The listener goes on the same view that was just stored in the field, so the cancel button
    // both fills mContainerSearchCancelButton and triggers backToContainerHome. The debouncing
    // listener drops rapid repeated clicks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backToContainerHome();
        }
      });
    view = finder.findRequiredView(source, R.id.container_search_passcode_not_found, "field 'mContainerSearchPasscodeNotFound'");
    target.mContainerSearchPasscodeNotFound = finder.castView(view, R.id.container_search_passcode_not_found, "field 'mContainerSearchPasscodeNotFound'");
    view = finder.findRequiredView(source, R.id.container_search_passcode_description, "field 'mContainerSearchPasscodeDescription'");
    target.mContainerSearchPasscodeDescription = finder.castView(view, R.id.container_search_passcode_description, "field 'mContainerSearchPasscodeDescription'");
    view = finder.findRequiredView(source, R.id.container_search_tip_description, "field 'mContainerSearchTipDescription' and method 'openEventList'");
    target.mContainerSearchTipDescription = finder.castView(view, R.id.container_search_tip_description, "field 'mContainerSearchTipDescription'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openEventList();
        }
      });
    // The arrow view only gets a click handler and is never stored on target, so unbind has no
    // field to clear for it.
    view = finder.findRequiredView(source, R.id.container_search_arrow, "method 'searchArrowButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.searchArrowButton();
        }
      });
  }

  /**
   * Only field references are cleared; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.mContainerSearchLayout = null;
    target.mContainerSearchInput = null;
    target.mContainerSearchCancelButton = null;
    target.mContainerSearchPasscodeNotFound = null;
    target.mContainerSearchPasscodeDescription = null;
    target.mContainerSearchTipDescription = null;
  }
}
