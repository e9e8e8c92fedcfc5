/*
 * Shows the third intro page: onCreateView only inflates its fixed layout against the container
 * without attaching it, leaving that to the fragment framework.
 */
package com.lannofen.clinicaltreatmentpro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class IntroPageThreeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_intro03, container, false);
    }
}
