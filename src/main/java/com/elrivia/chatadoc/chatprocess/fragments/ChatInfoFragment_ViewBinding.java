/*
 * Binds four views from a fragment's root view into fields of ChatInfoFragment when constructed,
 * and nulls those fields again when unbind is called. The constructor must run before the fragment
 * touches the fields, and unbind may be called only once per binding.
 */
package com.elrivia.chatadoc.chatprocess.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.chatprocess.view.EmptyView;

public class ChatInfoFragment_ViewBinding implements Unbinder {
  private ChatInfoFragment target;

  /**
   * Each lookup fails at once if the id is missing from the layout or the view has a different
   * class, so a layout change shows up here rather than later as a null field.
   */
  public ChatInfoFragment_ViewBinding(ChatInfoFragment target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.info_image, "field 'mImage'", ImageView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.info_description, "field 'mDescription'", TextView.class);
    target.mUsersRecyclerView = Utils.findRequiredViewAsType(source, R.id.info_recycler_view, "field 'mUsersRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.info_empty_view, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  public void unbind() {
    ChatInfoFragment target = this.target;
    // The target is cleared before its fields, so a second unbind call throws instead of nulling
    // an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mDescription = null;
    target.mUsersRecyclerView = null;
    target.mEmptyView = null;
  }
}
