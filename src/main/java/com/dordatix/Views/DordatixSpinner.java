/*
 * Spinner that can notify a separate listener on every setSelection call, even when the position
 * does not change, and on API 17 and later sets start text alignment with left gravity.
 */
package com.dordatix.Views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dordatix.Utils.LocaleUtils;

public class DordatixSpinner extends Spinner{

    /**
     * Separate from the Spinner's own item-selected listener; while it is null, setSelection only
     * does the normal selection.
     */
    AdapterView.OnItemSelectedListener listener;

    public DordatixSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if(LocaleUtils.isHebrew()){
                setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                setGravity(Gravity.LEFT);
            }else{
                setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                setGravity(Gravity.LEFT);
            }
        }
    }

    // Notifies the listener even when the selected position does not change.
    @Override
    public void setSelection(int index)
    {
    super.setSelection(index);

        if(listener != null){
            // Parent and view are passed as null and the id as 0, so this listener can rely only
            // on the position.
            listener.onItemSelected(null, null, index, 0);
        }
    }

    public void setOnItemSelectedEvenIfUnchangedListener(
            AdapterView.OnItemSelectedListener listener)
    {
        this.listener = listener;
    }

}
