/*
 * Sets the chat screen's layout and title, then places ChatInfoFragment into chat_container, but
 * only on first creation.
 */
package com.elrivia.chatadoc.chatprocess;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.chatprocess.fragments.ChatInfoFragment;

/**
 * The Chat entry of the options screen. It hosts ChatInfoFragment, which shows the chat's users or,
 * while there are none, its empty view. Started without extras.
 */
public class ChatListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        setTitle(R.string.option_chat);
        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The fragment is added rather than replaced because the container is empty on a fresh
            // start; adding it again after rotation would stack a second fragment over the
            // restored one.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_container, new ChatInfoFragment())
                    .commit();
        }
    }
}
