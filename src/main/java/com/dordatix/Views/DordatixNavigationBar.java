/*
 * Builds a navigation bar from a layout resource, with a left and a right image button around a
 * center image, and lets a screen set each button's visibility, image and click listener. Outside
 * the layout editor preview, both constructors inflate it and find the children right away.
 */
package com.dordatix.Views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordatix.R;

/**
 * Navigation bar inflated from dordatix_navigation_bar_layout into itself, with left and right image
 * buttons around a center image.
 */
public class DordatixNavigationBar extends LinearLayout{

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageView centerImage;
    private View view;
    private final Context context;

    public DordatixNavigationBar(Context context) {
        super(context);
        this.context = context;
        onCreateView();
    }

    public DordatixNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode())
        {
            // Edit-mode previews skip inflation, leaving the button fields null.
            getAttributes(context, attrs);
            onCreateView();
        }
    }

    private void getAttributes(Context context, AttributeSet attrs) {
    }

    private View onCreateView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dordatix_navigation_bar_layout, this, true);

        findViewsById(view);
        return view;
    }

    private void findViewsById(View view) {
        leftButton = (ImageButton)view.findViewById(R.id.leftButton);
        rightButton = (ImageButton)view.findViewById(R.id.rightButton);
        centerImage = (ImageView)view.findViewById(R.id.centerImage);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE; the value is unboxed for setVisibility,
     * so it must not be null.
     */
    public void setLeftButtonVisible(@Nullable Integer value)
    {
        leftButton.setVisibility(value);
    }
    public void setRightButtonVisible(@Nullable Integer value)
    {
        rightButton.setVisibility(value);
    }
    /**
     * A resource ID shows that drawable and makes the button clickable. Null clears the image and
     * makes the button unclickable, so a registered listener stops firing while the button stays
     * visible.
     */
    public void setLeftButtonImage(@Nullable Integer resourceID)
    {
        if(resourceID != null) {
            leftButton.setImageResource(resourceID);
            leftButton.setClickable(true);
        }
        else{
            leftButton.setImageDrawable(null);
            leftButton.setClickable(false);
        }

    }
    /**
     * Unlike the left button, clearing the image with null leaves clickability unchanged, so a
     * listener still fires on the empty button.
     */
    public void setRightButtonImage(@Nullable Integer resourceID)
    {
        if(resourceID != null) {
            rightButton.setImageResource(resourceID);
        }
        else{
            rightButton.setImageDrawable(null);
        }
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }
    public void setRightOnClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
