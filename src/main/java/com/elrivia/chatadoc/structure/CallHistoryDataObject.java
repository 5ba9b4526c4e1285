package com.elrivia.chatadoc.structure;

// SCAFFOLD: compile placeholder, to be replaced
public class CallHistoryDataObject {
}
