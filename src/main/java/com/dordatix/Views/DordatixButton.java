/*
 * Plain Button subclass that adds nothing beyond the inflation constructor it forwards.
 */
package com.dordatix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DordatixButton extends Button{

    public DordatixButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
