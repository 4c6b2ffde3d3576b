/*
 * Fills an article row holder's image and title fields from views found by id in the row. A
 * missing view, or one of the wrong type, throws as soon as the holder is bound.
 */
package com.valvovex.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class NewsAdapter$ArticleViewHolder_ViewBinding implements Unbinder {
  private NewsAdapter.ArticleViewHolder target;

  public NewsAdapter$ArticleViewHolder_ViewBinding(NewsAdapter.ArticleViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    NewsAdapter.ArticleViewHolder target = this.target;
    // A second unbind throws, because the first one dropped the target after clearing both view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
  }
}
