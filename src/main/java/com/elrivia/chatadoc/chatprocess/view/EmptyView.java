/*
 * A plain AppCompatTextView subclass whose three constructors only pass their arguments through,
 * which gives layouts a distinct tag for the empty-list message.
 */
package com.elrivia.chatadoc.chatprocess.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The message shown in place of a list that has no entries. Its text and look come from the
 * layout; the screen that owns the list switches between the two.
 */
public class EmptyView extends AppCompatTextView {

    public EmptyView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the two-argument form, which is how XML attributes reach the text
     * view.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
