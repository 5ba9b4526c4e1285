package com.elrivia.chatadoc.chatprocess.view;

// SCAFFOLD: compile placeholder, to be replaced
public class EmptyView {
}
