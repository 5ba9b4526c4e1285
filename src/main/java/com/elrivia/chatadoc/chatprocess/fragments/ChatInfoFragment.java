package com.elrivia.chatadoc.chatprocess.fragments;

// SCAFFOLD: compile placeholder, to be replaced
public class ChatInfoFragment {
}
