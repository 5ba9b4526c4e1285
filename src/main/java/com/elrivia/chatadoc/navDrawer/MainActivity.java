package com.elrivia.chatadoc.navDrawer;

// SCAFFOLD: compile placeholder, to be replaced
public class MainActivity {
}
