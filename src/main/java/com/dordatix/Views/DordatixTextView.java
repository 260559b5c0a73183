package com.dordatix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DordatixTextView extends TextView{

    public DordatixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
