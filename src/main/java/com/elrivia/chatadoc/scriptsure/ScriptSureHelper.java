package com.elrivia.chatadoc.scriptsure;

// SCAFFOLD: compile placeholder, to be replaced
public class ScriptSureHelper {
}
