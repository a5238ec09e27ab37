/*
 * Fills MainActivity's view fields from its layout and clears them again. bind lets the parent
 * binder fill the inherited fields first, then looks up each required view by id in the source,
 * casts it to its field's type and stores it. unbind nulls the same fields after the parent's
 * unbind.
 */
package net.lanranor.appgrade.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends net.lanranor.appgrade.main.MainActivity> extends net.lanranor.framework.app.BaseActivity$$ViewBinder<T> {
  /**
   * Each lookup is a required one, so every id here must exist in the activity's content view
   * before bind runs.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.left_drawer_container, "field 'mLeftNavigationViewContainer'");
    target.mLeftNavigationViewContainer = finder.castView(view, R.id.left_drawer_container, "field 'mLeftNavigationViewContainer'");
    view = finder.findRequiredView(source, R.id.right_drawer_container, "field 'mRightNavigationViewContainer'");
    target.mRightNavigationViewContainer = finder.castView(view, R.id.right_drawer_container, "field 'mRightNavigationViewContainer'");
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mLeftNavigationView'");
    target.mLeftNavigationView = finder.castView(view, R.id.left_drawer, "field 'mLeftNavigationView'");
    view = finder.findRequiredView(source, R.id.content_frame, "field 'mContentFrame'");
    target.mContentFrame = finder.castView(view, R.id.content_frame, "field 'mContentFrame'");
    // The description names both the field and the click method, because this one view feeds both
    // bindings.
    view = finder.findRequiredView(source, R.id.back_to_home_button, "field 'mBackToHomeButton' and method 'backParentEventClickListener'");
    target.mBackToHomeButton = finder.castView(view, R.id.back_to_home_button, "field 'mBackToHomeButton'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a double tap starts a single event change.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.backParentEventClickListener();
        }
      });
    // The field is a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.back_top_parent_layout, "field 'mBackTopParentLayout'");
    target.mBackTopParentLayout = view;
  }

  /**
   * The fields are nulled after the parent's unbind, so the activity holds no views of a layout it
   * no longer shows.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mDrawerLayout = null;
    target.mLeftNavigationViewContainer = null;
    target.mRightNavigationViewContainer = null;
    target.mLeftNavigationView = null;
    target.mContentFrame = null;
    target.mBackToHomeButton = null;
    target.mBackTopParentLayout = null;
  }
}
