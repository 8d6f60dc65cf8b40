package com.obrinia.core.objects;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose text stands out: the text is drawn bold. Used in layouts as a plain Button.
 */
public class IntenceButtonText extends AppCompatButton {

    public IntenceButtonText(Context context) {
        super(context);
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public IntenceButtonText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
