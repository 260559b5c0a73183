/*
 * Moves a TextView to one side of its RelativeLayout when the app's configured language is
 * detected as Hebrew. isHebrew reads the locale from the application context and checks its
 * display name for a fixed literal. Both layout helpers do nothing unless it returns true.
 */
package com.dordatix.Utils;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordatix.DordatixApplication;

import java.util.Locale;

public class LocaleUtils {

    public static boolean isHebrew() {
        final Context context = DordatixApplication.getAppContext();
        final Locale locale = context.getResources().getConfiguration().locale;
        // getDisplayLanguage() names the language in the device's default locale, so the match
        // succeeds only when that name contains the literal.
        return locale.getDisplayLanguage().contains("עברית");
    }

    public static void toLeftInRelativeLayoutIfNeeded(final TextView textView) {
        if (isHebrew()) {
            final RelativeLayout.LayoutParams locationEventItemSelectedResidence_txt_result_layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // Passing 0 as the anchor removes the opposite rule, so the view stays pinned to one
            // side only. The params must be RelativeLayout.LayoutParams, or the cast throws.
            locationEventItemSelectedResidence_txt_result_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            locationEventItemSelectedResidence_txt_result_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            textView.setLayoutParams(locationEventItemSelectedResidence_txt_result_layoutParams);
        }
    }

    public static void toRightInRelativeLayoutIfNeeded(final TextView textView) {
        if (isHebrew()) {
            final RelativeLayout.LayoutParams locationEventItemSelectedResidence_txt_result_layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            locationEventItemSelectedResidence_txt_result_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            locationEventItemSelectedResidence_txt_result_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textView.setLayoutParams(locationEventItemSelectedResidence_txt_result_layoutParams);
        }
    }
}
