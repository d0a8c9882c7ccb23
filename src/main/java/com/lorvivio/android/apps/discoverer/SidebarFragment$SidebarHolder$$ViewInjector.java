/*
 * Binds the four views of a sidebar row holder by looking each id up under the given source and
 * casting it to the field's type.
 */
package com.lorvivio.android.apps.discoverer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Views;

import com.lorvivio.android.R;

public class SidebarFragment$SidebarHolder$$ViewInjector {
  /**
   * The finder performs the id lookup on whatever source it is given, such as the row view passed
   * in by the holder constructor.
   */
  public static void inject(Views.Finder finder, final com.lorvivio.android.apps.discoverer.SidebarFragment.SidebarHolder target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.title);
    target.title = (TextView) view;
    view = finder.findById(source, R.id.header_title);
    target.header_title = (TextView) view;
    view = finder.findById(source, R.id.section_header);
    target.header = view;
    view = finder.findById(source, android.R.id.icon);
    target.icon = (ImageView) view;
  }
}
