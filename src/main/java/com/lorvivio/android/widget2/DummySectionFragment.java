/*
 * Inflates fragment_dummy and writes the section_number argument into its label as decimal text. A
 * missing key shows 0, and with no arguments set at all, getArguments() is null and the call
 * throws.
 */
package com.lorvivio.android.widget2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivio.android.R;

/**
 * Placeholder page that shows its section number.
 */
public class DummySectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dummy, container, false);
        TextView label = (TextView) view.findViewById(R.id.section_label);
        label.setText(Integer.toString(getArguments().getInt("section_number")));
        return view;
    }
}
