package com.elrivia.chatadoc.chatprocess;

// SCAFFOLD: compile placeholder, to be replaced
public class ChatListActivity {
}
