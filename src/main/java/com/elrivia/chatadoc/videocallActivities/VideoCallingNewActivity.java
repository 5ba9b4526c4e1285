package com.elrivia.chatadoc.videocallActivities;

// SCAFFOLD: compile placeholder, to be replaced
public class VideoCallingNewActivity {
}
