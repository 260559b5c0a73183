/*
 * Two-state toggle made from a single inflated button whose background switches between an on and
 * an off drawable. It keeps its own isSelected flag instead of CompoundButton state and starts
 * checked once inflated. When the button is tapped, it flips the flag and reports the new value,
 * provided a listener was set.
 */
package com.dordatix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dordatix.R;

public class DordatixSwitch extends LinearLayout {

    private Button switchElement;
    private View view;
    private boolean isSelected = false;
    private final Context context;


    public DordatixSwitch(Context context) {
        super(context);
        this.context = context;
        onCreateView();
    }

    public DordatixSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode())
        {
            onCreateView();
        }
    }

    private View onCreateView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dordatix_switch_layout, this, true);

        findViewsById(view);
        // Every new switch therefore starts in the on state, and callers set the real value after
        // construction.
        setChecked(true);

        return view;
    }

    private void findViewsById(View view) {
        switchElement = (Button)view.findViewById(R.id.switchElement);

    }

    public void setChecked(boolean value)
    {
        isSelected = value;
        if(isSelected)
            switchElement.setBackgroundResource(R.drawable.on_btn);
        else{
            switchElement.setBackgroundResource(R.drawable.off_btn);
        }
    }

    public boolean isChecked()
    {
        return isSelected;
    }

    /**
     * Replaces any earlier click handler on the button. The state flips before the callback runs,
     * so the listener receives the new value, and the CompoundButton argument is always null.
     */
    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener onCheckedChangeListener){

        this.switchElement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener passed here is only detected on the first tap, which then
                // throws.
                if(onCheckedChangeListener==null)
                    throw new IllegalStateException("You must assing a valid dordatixSwitchListener first!");
                setChecked(!isSelected);
                onCheckedChangeListener.onCheckedChanged(null, isSelected);
            }
        });
    }
}
