/*
 * Plain EditText subclass that adds nothing beyond the inflation constructor it forwards to
 * EditText.
 */
package com.dordatix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DordatixEditText extends EditText {

    public DordatixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
