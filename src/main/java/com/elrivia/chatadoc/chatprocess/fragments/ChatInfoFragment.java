/*
 * Inflates fragment_chat_info, lets ButterKnife fill the view fields, gives the users list a
 * vertical linear layout and then chooses between the list and the empty view from the adapter's
 * item count. The Unbinder returned by bind is released in onDestroyView, so the view fields
 * belong to one view lifetime at a time.
 */
package com.elrivia.chatadoc.chatprocess.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.chatprocess.view.EmptyView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Shows the chat's picture, its description and the list of its users. While the list has no
 * entries, the empty view stands in its place.
 */
public class ChatInfoFragment extends Fragment {

    // Filled by ChatInfoFragment_ViewBinding, so they must not be private.
    ImageView mImage;
    TextView mDescription;
    RecyclerView mUsersRecyclerView;
    EmptyView mEmptyView;

    /**
     * Handle returned by ButterKnife.bind; it is null between onDestroyView and the next
     * onCreateView.
     */
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_info, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Set before the first visibility check, so the list can lay out rows once an adapter is
        // attached.
        mUsersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs once per view creation; no adapter is set here, so the empty view shows at first.
        updateEmptyView();
        return view;
    }

    /**
     * Shows the list when it has entries and the empty view otherwise. No adapter counts as empty.
     */
    private void updateEmptyView() {
        RecyclerView.Adapter<?> adapter = mUsersRecyclerView.getAdapter();
        // For example, an adapter with 3 items makes empty false, so the list becomes VISIBLE and
        // the empty view GONE.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        mUsersRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding may be cleared only once; it is made again in the next onCreateView.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
