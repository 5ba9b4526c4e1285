/*
 * Edit text that takes its Roboto font from the same integer code, styleable and static cache as
 * CustomButton, so both view types share font instances, and that shows errors only as a
 * right-hand icon.
 */
package com.elrivia.chatadoc.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.elrivia.chatadoc.R;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context) {
        super(context);
        parseAttributes(null);
    }

    public CustomEditText(Context context, AttributeSet set) {
        super(context, set);
        parseAttributes(set);
    }

    public CustomEditText(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        parseAttributes(set);
    }

    /**
     * Reads the typeface attribute set in XML and applies the matching Roboto font.
     * Falls back to Roboto Black when no attributes are given.
     *
     * @param attrs
     */
    private void parseAttributes(AttributeSet attrs) {
        int typeface = CustomButton.Default.ROBOTO_BLACK;
        if (attrs != null) {
            TypedArray values = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            typeface = values.getInt(0, CustomButton.Default.ROBOTO_BLACK);
            values.recycle();
        }

        setTypeface(CustomButton.getTypeface(getContext(), typeface));
    }

    /**
     * Skips the superclass, so no error message appears; the icon becomes the right compound
     * drawable and the other three are cleared. setCompoundDrawables draws with the drawable's
     * existing bounds, so the caller must set them first, and a null icon removes every compound
     * drawable.
     */
    @Override
    public void setError(CharSequence error, Drawable icon) {
        setCompoundDrawables(null, null, icon, null);
    }

}
