/*
 * Renders an avalanche danger triangle bitmap from one or two danger levels. Each level is mapped
 * to a resource colour and a label, these are collected into an
 * AvalancheReportTriangleConfiguration, and its createBitmap draws the result. The triangle is
 * split only when the two levels differ, and additional text is drawn only in that split case.
 */
package com.zendelix.sdk.api.avalanchereport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.zendelix.sdk.R;

public class AvalancheReportTriangleFactory {

    public static Bitmap createTriangleViewBitmap(
            Context context,
            int width,
            int height,
            int mainDangerLevel,
            int secondaryDangerLevel,
            String additionalText) {

        AvalancheReportTriangleConfiguration configuration = new AvalancheReportTriangleConfiguration(width, height);
        configuration.setTextColor(Color.WHITE);
        configuration.setMainColor(getColorForDangerLevel(context, mainDangerLevel));
        configuration.setMainText(getStringForDangerLevel(mainDangerLevel));

        // With equal levels the mode stays at the configuration's default and no secondary colour,
        // secondary text or additional text is set. For example, levels 3 and 3 with some text
        // give a single plain triangle and the text is ignored.
        if (mainDangerLevel != secondaryDangerLevel) {
            configuration.setMode(AvalancheReportTriangleConfiguration.Mode.SPLIT);
            configuration.setSecondaryColor(getColorForDangerLevel(context, secondaryDangerLevel));
            configuration.setSecondaryText(getStringForDangerLevel(secondaryDangerLevel));

            if (additionalText != null) {
                // Replaces the SPLIT mode set just above, so levels 2 and 4 with a non-null text
                // end up as SPLIT_TEXT_RIGHT.
                configuration.setMode(AvalancheReportTriangleConfiguration.Mode.SPLIT_TEXT_RIGHT);
                configuration.setAdditionalTextColor(ContextCompat.getColor(context, R.color.avalanche_additional_text));
                configuration.setAdditionalText(additionalText);
            }
        }

        return configuration.createBitmap();
    }

    private static int getColorForDangerLevel(Context context, int dangerLevel) {
        switch (dangerLevel) {
        case 1:
            return ContextCompat.getColor(context, R.color.avalanche_danger_level_1);
        case 2:
            return ContextCompat.getColor(context, R.color.avalanche_danger_level_2);
        case 3:
            return ContextCompat.getColor(context, R.color.avalanche_danger_level_3);
        case 4:
            return ContextCompat.getColor(context, R.color.avalanche_danger_level_4);
        case 5:
            return ContextCompat.getColor(context, R.color.avalanche_danger_level_5);
        default:
            return ContextCompat.getColor(context, R.color.avalanche_danger_level_unknown);
        }
    }

    /**
     * Only levels 1 to 5 use their digit as the label; 0, negatives and anything above 5 show "?",
     * the same range that gets the unknown colour.
     */
    private static String getStringForDangerLevel(int dangerLevel) {
        if (dangerLevel > 0 && dangerLevel <= 5) {
            return Integer.toString(dangerLevel);
        } else {
            return "?";
        }
    }

}
