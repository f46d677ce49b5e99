package com.bridadex.stm.radioleaodatribodejuda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

/**
 * The Vídeo, Pedir música and Notícias tabs: each shows the station field that apagarLinks ties to
 * it. Vídeo opens the photo address in a WebView; the others show their text.
 */
public class PaginaFragment extends Fragment {

    private View root;
    private RadioStation rdStation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "Radio" argument is required and is read again each time the view is created.
        rdStation = (RadioStation) getArguments().getSerializable("Radio");
        root = inflater.inflate(R.layout.pagina_fragment, container, false);
        // The tab is told by the destination now shown, not by an argument, so the same class
        // serves every tab it is placed on.
        int destino = NavHostFragment.findNavController(this).getCurrentDestination().getId();
        if (destino == R.id.navigation_video) {
            WebView web = root.findViewById(R.id.web);
            // Only the Vídeo tab makes the WebView visible.
            web.setVisibility(View.VISIBLE);
            web.loadUrl(rdStation.getPhotoUrl());
        } else {
            TextView texto = root.findViewById(R.id.texto);
            // Pedir música shows the description; any other text tab, such as Notícias, shows the
            // station name.
            texto.setText(destino == R.id.navigation_pedir_musica
                    ? rdStation.getDescription() : rdStation.getRadioName());
        }
        return root;
    }
}
