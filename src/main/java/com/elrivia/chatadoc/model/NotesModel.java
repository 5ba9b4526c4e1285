package com.elrivia.chatadoc.model;

// SCAFFOLD: compile placeholder, to be replaced
public class NotesModel {
}
