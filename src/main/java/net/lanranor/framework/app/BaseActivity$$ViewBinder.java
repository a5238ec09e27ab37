package net.lanranor.framework.app;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class BaseActivity$$ViewBinder<T extends net.lanranor.framework.app.BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override public void unbind(T target) {
  }
}
