package com.theartofdev.edmodo.cropper;

// SCAFFOLD: compile placeholder, to be replaced
public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
