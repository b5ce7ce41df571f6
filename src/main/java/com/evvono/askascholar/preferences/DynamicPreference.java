/*
 * A list preference with two fixed choices: "No Preference", stored as the empty string, and a
 * second entry whose stored value is "1".
 */
package com.evvono.askascholar.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class DynamicPreference extends ListPreference
{
    public DynamicPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setEntries(new CharSequence[]{"No Preference", "Dr Example Scholar"});
        setEntryValues(new CharSequence[]{"", "1"});
    }
}
