/*
 * A Preference whose bound row holds a button labelled with the preference title. Clicks on that
 * button go to an optional listener supplied through setClickListener.
 */
package com.zendelix.showcase.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.alpstein.alpregio.HochschwarzwaldAndroid.R;

@SuppressWarnings({"unused", "NullableProblems"})
public class ButtonPreference extends Preference implements View.OnClickListener {

    public View.OnClickListener clickListener;

    public ButtonPreference(Context context) {
        super(context);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // If the bound layout has no view with this id, the row is bound as a plain preference.
        final Button button = holder.itemView.findViewById(R.id.preference_button);
        if (button != null) {
            button.setText(getTitle());
            // The preference itself is registered, and the stored listener is read at click time.
            // A listener set after binding still receives clicks.
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
