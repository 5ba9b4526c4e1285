/*
 * Signs in against a restarted fake backend, opens the chat list from the Options screen and
 * checks its empty state. With no conversations to show, the screen must display its empty view
 * and description and hide the list.
 */
package com.elrivia.chatadoc.chatprocess;

import static com.elrivia.chatadoc.bottomview.OptionActivityTest.next;
import static com.elrivia.chatadoc.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.OptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    @Test
    public void chatItemOpensTheChatScreen() throws Exception {
        Backend.restart();
        signIn();
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.findViewById(R.id.chat).performClick();
        ChatListActivity chat = next(options, ChatListActivity.class);
        // Runs pending main-looper work so the screen's load has settled before its views are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Chat", chat.getTitle().toString());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.info_empty_view).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.info_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.info_description).getVisibility());
    }
}
