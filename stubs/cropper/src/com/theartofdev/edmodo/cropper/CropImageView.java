/*
 * Stand-in for com.theartofdev.edmodo:android-image-cropper (2.x), which the package registry does
 * not serve. It has only the members the app calls; see CropImage.
 */
package com.theartofdev.edmodo.cropper;

/**
 * Holds the guideline modes of the library's crop view. The stand-in's crop screen draws no crop
 * window, so the mode chosen is accepted and not shown.
 */
public class CropImageView {

    /** When the crop window's guidelines are drawn. */
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
