package com.elrivia.chatadoc.utils;

// SCAFFOLD: compile placeholder, to be replaced
public class ImagePicker {
}
