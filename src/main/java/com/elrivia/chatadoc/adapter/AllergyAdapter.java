package com.elrivia.chatadoc.adapter;

// SCAFFOLD: compile placeholder, to be replaced
public class AllergyAdapter {
}
