/*
 * Finds each of the five views that FormAuthFragment marks with @Bind in the inflated layout and
 * stores each in its field. unbind clears the fields again.
 */
package net.lanranor.appgrade.login;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.lanranor.R;

public class FormAuthFragment$$ViewBinder<T extends FormAuthFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field name when an id is missing. castView casts the
   * view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.form_auth_frame_layout, "field 'mFrameLayout'");
    target.mFrameLayout = finder.castView(view, R.id.form_auth_frame_layout, "field 'mFrameLayout'");
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pages, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pages, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.form_auth_title, "field 'mFormAuthTitle'");
    target.mFormAuthTitle = finder.castView(view, R.id.form_auth_title, "field 'mFormAuthTitle'");
  }

  /**
   * Clears every bound field so the fragment keeps no references to views.
   */
  @Override public void unbind(T target) {
    target.mFrameLayout = null;
    target.mHeader = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mFormAuthTitle = null;
  }
}
