/*
 * Shows the stream URL of the "Radio" station argument in the msgrolando text line.
 */
package com.bridadex.stm.radioleaodatribodejuda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class RadioFragment extends Fragment {

    private View root;
    private TextView msgRolando;
    private RadioStation rdStation;
    private Bundle fragArgs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragArgs = getArguments();
        rdStation = (RadioStation)fragArgs.getSerializable("Radio");
        root = inflater.inflate(R.layout.radio_fragment,container,false);
        msgRolando = root.findViewById(R.id.msgrolando);
        // Selecting the TextView is what lets it scroll when its layout gives it marquee
        // ellipsizing.
        msgRolando.setSelected(true);
        msgRolando.setText(rdStation.getStreamUrl());
        return root;
    }
}
