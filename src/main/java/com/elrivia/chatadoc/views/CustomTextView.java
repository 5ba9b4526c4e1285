/*
 * Text view whose typeface is one of CustomButton's Roboto faces. Every constructor ends in
 * parseAttributes, which reads an int from the view's XML attributes. It falls back to
 * ROBOTO_BLACK when there are no attributes or the value is unset, and resolves the int through
 * CustomButton.getTypeface.
 */
package com.elrivia.chatadoc.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elrivia.chatadoc.R;

/**
 * TextView in one of the bundled Roboto fonts, chosen like CustomButton's.
 */
public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
        parseAttributes(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        int typeface = CustomButton.Default.ROBOTO_BLACK;
        if (attrs != null) {
            TypedArray values = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Index 0 is the first attribute declared in the CustomTextView styleable. The array
            // is recycled right after this one read, since a TypedArray must be recycled once it
            // is no longer used.
            typeface = values.getInt(0, CustomButton.Default.ROBOTO_BLACK);
            values.recycle();
        }
        setTypeface(CustomButton.getTypeface(getContext(), typeface));
    }
}
