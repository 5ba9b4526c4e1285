package com.elrivia.chatadoc.chatprocess.model;

// SCAFFOLD: compile placeholder, to be replaced
public class UserModel {
}
