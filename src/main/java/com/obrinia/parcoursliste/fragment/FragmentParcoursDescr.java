package com.obrinia.parcoursliste.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.obrinia.parcoursliste.R;
import com.obrinia.parcoursliste.object.Parcours;

/**
 * Classe permettant la gestion du fragment de détails du parcours
 */
public class FragmentParcoursDescr extends Fragment {

    private Parcours parcours;
    private TextView tvNom, tvSport, tvType, tvDescription, tvDuree, tvDistance, tvDenivele, tvNiveauFacile, tvNiveauMoyen, tvNiveauDifficile, niveauP, descrP;
    private ImageView ivImage;
    private LinearLayout linearDenivele;

    /**
     * Constructeur par défaut requis
     */
    public FragmentParcoursDescr() {
        // Required empty public constructor
    }

    /**
     * Permet de créer l'objet Fragment Detail Parcours
     * @param parcours objet Parcours
     * @return un objet Fragment détail Parcours
     */
    public static FragmentParcoursDescr newInstance(Parcours parcours) {
        FragmentParcoursDescr frag = new FragmentParcoursDescr();
        Bundle args = new Bundle();
        // Stored under "PARCOURS", the same key that onCreateView reads back, so Parcours must be
        // Serializable.
        args.putSerializable("PARCOURS", parcours);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate la vue du fragment
        View view = inflater.inflate(R.layout.fragment_parcours_descr, container, false);

        // Ajout UI
        getUI(view);

        // Without arguments, for example when the fragment comes from the empty constructor, the
        // layout is inflated but no view is filled.
        if (getArguments() != null) {
            // getUI has already run, so every view used below is bound before it is filled.
            parcours = (Parcours) getArguments().getSerializable("PARCOURS");

            // Nom
            tvNom.setText(parcours.getNom());

            // Description
            descrP.setText(getString(R.string.description));
            tvDescription.setText(parcours.getDescription());

            // Sport
            tvSport.setText(parcours.getSport());

            // Type
            tvType.setText(parcours.getType());

            // Durée
            tvDuree.setText(parcours.getDuree());

            // Distance
            tvDistance.setText(parcours.getDistance()+"km");

            // Niveau
            niveauP.setText(getString(R.string.niveau));

            // Only an empty string skips this, so for example "350" is shown as "350m". The row is
            // never hidden here, so with no elevation it keeps the visibility the layout gives it.
            if (!parcours.getDenivele().equals("")) {
                linearDenivele.setVisibility(View.VISIBLE);
                tvDenivele.setText(parcours.getDenivele()+"m");
            }

            // Level matching is exact and case-sensitive. Any other value, such as "facile",
            // leaves all three level labels as the layout has them.
            if (parcours.getNiveau().equals("Facile"))
                tvNiveauFacile.setVisibility(View.VISIBLE);
            else if (parcours.getNiveau().equals("Moyen"))
                tvNiveauMoyen.setVisibility(View.VISIBLE);
            else if (parcours.getNiveau().equals("Difficile"))
                tvNiveauDifficile.setVisibility(View.VISIBLE);

            // Image du parcours

            Picasso.get().load(parcours.getImg()).into(ivImage);

        }

        // Retourne le fragment
        return view;
    }

    /**
     * Permet de récupérer les TextView et autres éléments déclarés
     * @param view vue du fragment
     */
    public void getUI(View view) {

        // Nom
        tvNom = (TextView) view.findViewById(R.id.tvNom);

        // Image du parcours
        ivImage = (ImageView) view.findViewById(R.id.ivImage);

        // Label Description
        descrP = (TextView) view.findViewById(R.id.descrP);

        // Description
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);

        // Sport
        tvSport = (TextView) view.findViewById(R.id.tvSport);

        // Type
        tvType = (TextView) view.findViewById(R.id.tvType);

        // Durée
        tvDuree = (TextView) view.findViewById(R.id.tvDuree);

        // Distance
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);

        // Niveaux
        tvNiveauFacile = (TextView) view.findViewById(R.id.tvNiveauFacile);
        tvNiveauMoyen = (TextView) view.findViewById(R.id.tvNiveauMoyen);
        tvNiveauDifficile = (TextView) view.findViewById(R.id.tvNiveauDifficile);

        // Niveau P
        niveauP = (TextView) view.findViewById(R.id.niveauP);

        // Dénivelé et Linear dénivelé
        tvDenivele = view.findViewById(R.id.tvDenivele);
        linearDenivele = view.findViewById(R.id.linearDenivele);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
