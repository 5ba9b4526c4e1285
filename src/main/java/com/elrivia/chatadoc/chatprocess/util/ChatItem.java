package com.elrivia.chatadoc.chatprocess.util;

// SCAFFOLD: compile placeholder, to be replaced
public class ChatItem {
}
