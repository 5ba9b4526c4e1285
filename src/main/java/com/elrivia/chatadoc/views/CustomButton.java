/*
 * Button that picks one of twelve Roboto font files from the app's assets by an integer code and
 * applies it when constructed. Every constructor passes its attribute set to parseAttributes,
 * which reads the code and hands it to the static getTypeface. getTypeface loads each font on its
 * first request and keeps it in a static field of the nested Default class. Because that cache is
 * static, every view in the process that asks for the same code gets one shared Typeface instance.
 * CustomEditText reads its code and fonts through this same path.
 */
package com.elrivia.chatadoc.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elrivia.chatadoc.R;

public class CustomButton extends AppCompatButton {
    /**
     * Code-only construction has no attribute set, so passing null makes parseAttributes keep the
     * Roboto Black default.
     */
    public CustomButton(Context context) {
        super(context);
        parseAttributes(null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    /**
     * Reads the typeface attribute set in XML and applies the matching Roboto font.
     * Falls back to Roboto Black when no attributes are given.
     *
     * @param attrs
     */
    private void parseAttributes(AttributeSet attrs) {
        // This default is used both when attrs is null and when the XML leaves the attribute out.
        int typeface = Default.ROBOTO_BLACK;
        if (attrs != null) {
            // The styleable named for the text view is reused here, and its first entry, index 0,
            // is read as the font code, so that attribute must stay first in the styleable;
            // recycle hands the array back and must come after the read.
            TypedArray values = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            typeface = values.getInt(0, Default.ROBOTO_BLACK);
            values.recycle();
        }

        setTypeface(getTypeface(getContext(), typeface));
    }

    /**
     * Loads and caches one Typeface per code: the first call with 2 reads fonts/Roboto-Bold.ttf
     * into SRobotoBold, and later calls with 2 return that same object without reading assets
     * again. Only the first caller's Context is used to load a given font.
     */
    public static Typeface getTypeface(Context context, int typeface) {
        switch (typeface) {
            case Default.ROBOTO_BLACK:
                if (Default.SRobotoBlack == null) Default.SRobotoBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
                return Default.SRobotoBlack;
            case Default.ROBOTO_BLACK_ITALIC:
                if (Default.SRobotoBlackItalic == null) Default.SRobotoBlackItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BlackItalic.ttf");
                return Default.SRobotoBlackItalic;
            case Default.ROBOTO_BOLD:
                if (Default.SRobotoBold == null) Default.SRobotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                return Default.SRobotoBold;
            case Default.ROBOTO_BOLD_ITALIC:
                if (Default.SRobotoBoldItalic == null) Default.SRobotoBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                return Default.SRobotoBoldItalic;
            case Default.ROBOTO_LIGHT:
                if (Default.SRobotoLight == null) Default.SRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                return Default.SRobotoLight;
            case Default.ROBOTO_LIGHT_ITALIC:
                if (Default.SRobotoLightItalic == null) Default.SRobotoLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
                return Default.SRobotoLightItalic;
            case Default.ROBOTO_ITALIC:
                if (Default.SRobotoItalic == null) Default.SRobotoItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
                return Default.SRobotoItalic;
            case Default.ROBOTO_MEDIUM:
                if (Default.SRobotoMedium == null) Default.SRobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                return Default.SRobotoMedium;
            case Default.ROBOTO_MEDIUM_ITALIC:
                if (Default.SRobotoMediumItalic == null) Default.SRobotoMediumItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                return Default.SRobotoMediumItalic;
            case Default.ROBOTO_REGULAR:
                if (Default.SRobotoRegular == null) Default.SRobotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                return Default.SRobotoRegular;
            case Default.ROBOTO_THIN:
                if (Default.SRobotoThin == null) Default.SRobotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                return Default.SRobotoThin;
            case Default.ROBOTO_THIN_ITALIC:
                if (Default.SRobotoThinItalic == null) Default.SRobotoThinItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
                return Default.SRobotoThinItalic;
            // Any code outside 0 to 11, such as 12 or -1, falls back to Roboto Black and shares
            // its cached instance with case 0.
            default:
                if (Default.SRobotoBlack == null) Default.SRobotoBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
                return Default.SRobotoBlack;
        }
    }

    /**
     * Pairs the integer font codes with the per-font cache; the private cache fields are read and
     * written only by getTypeface in the enclosing class.
     */
    public static class Default {
        /**
         * The codes are declared out of numeric order (Bold is 2, Black Italic is 1), so match
         * them by number rather than by position when adding fonts.
         */
        public static final int ROBOTO_BLACK = 0;
        public static final int ROBOTO_BOLD = 2;
        public static final int ROBOTO_BLACK_ITALIC = 1;
        public static final int ROBOTO_BOLD_ITALIC = 3;
        public static final int ROBOTO_ITALIC = 4;
        public static final int ROBOTO_LIGHT = 5;
        public static final int ROBOTO_LIGHT_ITALIC = 6;
        public static final int ROBOTO_MEDIUM = 7;
        public static final int ROBOTO_MEDIUM_ITALIC = 8;
        public static final int ROBOTO_REGULAR = 9;
        public static final int ROBOTO_THIN = 10;
        public static final int ROBOTO_THIN_ITALIC = 11;
        /**
         * Each cache starts null, is filled once on first request, and then lives for the rest of
         * the process.
         */
        private static Typeface SRobotoBlack = null;
        private static Typeface SRobotoBlackItalic = null;
        private static Typeface SRobotoBold = null;
        private static Typeface SRobotoBoldItalic = null;
        private static Typeface SRobotoItalic = null;
        private static Typeface SRobotoLight = null;
        private static Typeface SRobotoLightItalic = null;
        private static Typeface SRobotoMedium = null;
        private static Typeface SRobotoMediumItalic = null;
        private static Typeface SRobotoRegular = null;
        private static Typeface SRobotoThin = null;
        private static Typeface SRobotoThinItalic = null;
    }
}
