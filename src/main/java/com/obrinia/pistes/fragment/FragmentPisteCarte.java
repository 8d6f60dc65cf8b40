/*
 * Shows a zoomable ski-run plan and draws one tappable pin per Piste at its plan coordinates,
 * scaled from the plan drawable's intrinsic size to the measured size of the image view.
 * onCreateView inflates the layout, caches the plan views and popup views, and places the pins
 * only after the first layout pass. Each pin is kept in itemList in the same order as listPistes,
 * and in itemMap together with its raw plan coordinates. Touches on the plan schedule
 * updateMarkers to resize and reposition the pins for the current zoom. A pin click fills the
 * popup and arms MapGestureDetector, so the next touch-down on the plan restores the pin's image
 * and closes the popup.
 */
package com.obrinia.pistes.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.otaliastudios.zoom.ZoomLayout;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.pistes.R;
import com.obrinia.pistes.objects.Piste;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentPisteCarte extends Fragment {
    private static boolean m_iAmVisible;
    /**
     * Pin edge length in pixels, read from R.dimen.pin_size; addMarker uses it as is and
     * updateMarkers divides it by the zoom.
     */
    private int size;
    /**
     * A quarter of size, not half: subtracted from the plan coordinates before a pin is placed and
     * added back when the coordinates are stored.
     */
    private int midSize;
    private int position;
    private LinearLayout linearEtat;
    private LinearLayout linearHeures;
    private float width, height;
    private PopupWindow pw;
    /**
     * Replaced in onCreateView from the fragment arguments; entry i matches itemList entry i and
     * the pin whose id is i.
     */
    private ArrayList<Piste> listPistes = new ArrayList<>();
    private TextView nomPiste;
    private TextView etatPiste;
    private TextView horairesPiste;
    private ImageView imgEtatPiste;
    private TextView difficultePiste;
    private float xt, yt;
    private ArrayList<ImageView> itemList = new ArrayList<>();
    /**
     * One shared instance, so only the most recently clicked pin can be waiting to be unselected.
     */
    private MapGestureDetector detector = new MapGestureDetector();
    private ZoomLayout zoomLayout;
    private GestureDetector gestureDetector;
    private View.OnTouchListener touchListener;
    ImageView image;
    CircleImageView couleurDifficultePiste;
    RelativeLayout relativeLayout2;
    /**
     * Maps each pin to its Piste's raw planX/planY, so updateMarkers can recompute margins from
     * the unshifted values.
     */
    Map<ImageView, Pair<Float, Float>> itemMap = new ArrayMap<>();


    public FragmentPisteCarte() {
    }

    /**
     * The list travels as a Serializable argument under "LIST_P" and is read back in onCreateView,
     * so it is still there when the fragment is recreated.
     */
    public static FragmentPisteCarte newInstance(ArrayList<Piste> listPistes) {
        FragmentPisteCarte fragment = new FragmentPisteCarte();
        Bundle args = new Bundle();
        args.putSerializable("LIST_P", listPistes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_piste_carte, container, false);
        listPistes = (ArrayList<Piste>) this.getArguments().getSerializable("LIST_P");
        // Fields outlive the view, so pins from a previous view would otherwise still be in the
        // lists that the click handler and updateMarkers walk.
        itemList.clear();
        itemMap.clear();
        size = (int) getActivity().getResources().getDimension(R.dimen.pin_size);
        midSize = size / 4;
        getUI(v);
        // Measured sizes are only known after layout, and the pin positions divide by width and
        // height, so the markers must wait for this posted pass.
        v.post(new Runnable() {
            @Override
            public void run() {
                height = image.getMeasuredHeight();
                width = image.getMeasuredWidth();
                zoomLayout.panTo(0,0,false);

                for (int i = 0; i < listPistes.size(); i++) {

                    float xp = listPistes.get(i).getPlanX();
                    float yp = listPistes.get(i).getPlanY();
                    String etat = listPistes.get(i).getEtat();

                    // Example: planX 300 with size 40 gives midSize 10, so the pin is placed from
                    // x 290.
                    addMarker(etat, xp-midSize,yp-midSize,i);
                }
            }
        });
        // Runs synchronously, before the posted runnable adds any pin, so the popup fields exist
        // before a pin can be clicked.
        initPopupWindow();
        this.gestureDetector = new GestureDetector(image.getContext(), detector);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the plan schedules two marker refreshes. The 300 ms one follows
                // the running zoom, and the 1500 ms one catches the settled value.
                // Refresh the markers once the zoom/pan animation has progressed and again when it has settled
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateMarkers();
                    }
                },300);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateMarkers();
                    }
                },1500);
                // Returning true claims the gesture for this listener, so its later events keep
                // coming here and reach the detector.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        return v;
    }

    /**
     * Does nothing once the fragment is detached. It runs the addMarker math again for each pin,
     * but with a size that depends on the zoom.
     */
    public void updateMarkers(){
        if (getActivity() == null) return;
        LayoutParams lp = null ;
        for (Map.Entry<ImageView, Pair<Float,Float>> item : itemMap.entrySet()) {
            lp = (LayoutParams) item.getKey().getLayoutParams();
            // Example: size 40 at zoom 4 gives 10, under the floor 40/2.5 = 16, so the pin becomes
            // 16 px.
            float itemSize = size/zoomLayout.getZoom();
            float minsize = (float)size/2.5f;
            if (itemSize < minsize) {
                itemSize = minsize;
            }
            // Shadows the field: the offset here is a quarter of the zoom-adjusted size, so it
            // shrinks along with the pin.
            float midSize = itemSize/4;
            lp.height = (int) itemSize;
            lp.width = (int) itemSize;
            int id = getActivity().getResources().getIdentifier("plan_piste_s"+ ConstantCore.SITE_ID, "drawable", getActivity().getPackageName());
            Drawable res = getActivity().getResources().getDrawable(id);
            int heightDrawable= res.getIntrinsicHeight();
            int widthDrawable= res.getIntrinsicWidth();
            float scale = getResources().getDisplayMetrics().density;
            float xp = item.getValue().first - midSize ;
            float yp = item.getValue().second- midSize;
            xt = ( xp/1.5f )*scale;
            yt = (yp/1.5f)*scale;
            // widthDrawable is an int and width a float, so the ratio is a float division; with a
            // 1200 px drawable shown 600 px wide, x is halved.
            xt = xt / (widthDrawable/width);
            yt = yt / (heightDrawable/height);
            lp.setMargins((int) xt,(int) yt,0,0);
            item.getKey().setLayoutParams(lp);
        }
    }


    /**
     * Receives coordinates already shifted by -midSize; i is the pin's index in listPistes and
     * becomes its view id.
     */
    public void addMarker(String etat, float xp, float yp,int i) {
        LayoutParams lp = null ;
        // Adding midSize back recovers the Piste's raw plan coordinates for itemMap.
        Pair<Float, Float> item = new Pair<>(xp+midSize, yp+midSize);
        ImageView pin = new ImageView(getContext());
        // A state other than O, F or P leaves the pin without an image until it is selected.
        if(etat.equals("O")){
            pin.setImageDrawable(getResources().getDrawable(R.drawable.p_element_ouvert));
        } else if (etat.equals("F")){
            pin.setImageDrawable(getResources().getDrawable(R.drawable.p_element_ferme));
        } else if (etat.equals("P")){
            pin.setImageDrawable(getResources().getDrawable(R.drawable.p_element_prevu));
        }

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.height = size;
        lp.width = size;
        int id = getResources().getIdentifier("plan_piste_s"+ConstantCore.SITE_ID, "drawable", getActivity().getPackageName());
        Drawable res= getResources().getDrawable(id);
        int heightDrawable= res.getIntrinsicHeight();
        int widthDrawable = res.getIntrinsicWidth();
        float scale = getResources().getDisplayMetrics().density;
        // Example: xp 290 → 290/1.5 = 193.3 → ×2 density = 386.7 → ÷(1200/600) = 193.3, so the
        // left margin is 193.
        xp = xp/ 1.5f;
        xp = xp*scale;
        xp = xp / (widthDrawable/width);
        yp = yp/ 1.5f;
        yp = yp*scale;
        yp = yp / (heightDrawable/height);
        lp.setMargins((int) xp,(int) yp,0,0);
        pin.setLayoutParams(lp);
        pin.setId(i);
        pin.setAdjustViewBounds(true);
        pin.setMaxHeight(20);
        pin.setMaxWidth(20);
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String draw="";
                // Drawable base name for this pin's state; unknown states fall back to the closed
                // image.
                switch (etat){
                    case "O":
                        draw="p_element_ouvert";
                        break;
                    case "F":
                        draw="p_element_ferme";
                        break;
                    case "P":
                        draw="p_element_prevu";
                        break;
                    default:
                        draw="p_element_ferme";
                        break;
                }
                // Reset every marker to its unselected drawable
                for(int i = 0; i< itemList.size(); i++){

                    String drawItem;
                    // Uses listPistes.get(i) for itemList.get(i), which holds because the pins
                    // were added in list order.
                    switch (listPistes.get(i).getEtat()){
                        case "O":
                            drawItem="p_element_ouvert";
                            break;
                        case "F":
                            drawItem="p_element_ferme";
                            break;
                        case "P":
                            drawItem="p_element_prevu";
                            break;
                        default:
                            drawItem="p_element_ferme";
                            break;
                    }
                    int id = getContext().getResources().getIdentifier(drawItem, "drawable", getContext().getPackageName());
                    itemList.get(i).setImageDrawable(getResources().getDrawable(id));

                }

                // The pin's index in itemList is also its Piste's index in listPistes.
                position = itemList.indexOf(pin);
                Piste piste = listPistes.get(position);
                nomPiste.setText(piste.getNom());

                Log.d("PLAN", nomPiste + piste.getNom() + "horaires = "+piste.getHeureDebut()+", "+piste.getHeureFin()) ;
                // Start and end both equal to "0" mean there are no opening hours, so the hours
                // row is hidden.
                if (piste.getHeureDebut().equals("0") && piste.getHeureFin().equals("0")){
                    linearHeures.setVisibility(View.GONE);
                } else {
                    linearHeures.setVisibility(View.VISIBLE);
                    horairesPiste.setText(piste.getHeureDebut() + " - " + piste.getHeureFin());
                }
                // No default branch: a state other than these keeps whatever the popup showed for
                // the previous pin. The "null" case matches the literal text "null".
                switch (piste.getEtat()) {
                    case "F":
                        imgEtatPiste.setImageResource(R.drawable.close);
                        etatPiste.setText(R.string.fermeP);
                        linearEtat.setBackgroundColor(getResources().getColor(R.color.dense));
                        break;
                    case "O":
                        imgEtatPiste.setImageResource(R.drawable.open);
                        etatPiste.setText(R.string.ouvertP);
                        linearEtat.setBackgroundColor(getResources().getColor(R.color.fluide));
                        break;
                    case "P":
                        imgEtatPiste.setImageResource(R.drawable.planned);
                        etatPiste.setText(R.string.prevuP);
                        linearEtat.setBackgroundColor(getResources().getColor(R.color.modere));
                        break;
                    case "null":
                        imgEtatPiste.setImageResource(R.drawable.close);
                        etatPiste.setText(R.string.fermeP);
                        linearEtat.setBackgroundColor(getResources().getColor(R.color.dense));
                }
                // Any other difficulty value also leaves the previous pin's colour and label in
                // place.
                switch (piste.getDifficulte()){
                    case "novice":
                        couleurDifficultePiste.setImageResource(R.color.colorGreen);
                        difficultePiste.setText(getString(R.string.facileP));
                        break;
                    case "easy":
                        couleurDifficultePiste.setImageResource(R.color.colorBlueAgenda);
                        difficultePiste.setText(getString(R.string.moyenneP));
                        break;
                    case "intermediate":
                        couleurDifficultePiste.setImageResource(R.color.colorRed);
                        difficultePiste.setText(getString(R.string.difficileP));
                        break;
                    case "advanced":
                        couleurDifficultePiste.setImageResource(R.color.colorBlack);
                        difficultePiste.setText(getString(R.string.tresDifficileP));
                        break;
                    case "null":
                        couleurDifficultePiste.setImageResource(R.color.colorWhite);
                        difficultePiste.setText("");
                        break;
                }

                // The highlighted image is looked up by name, as the state's base name plus
                // "_selected".
                int id = getContext().getResources().getIdentifier(draw+"_selected", "drawable", getContext().getPackageName());
                pin.setImageDrawable(getResources().getDrawable(id));
                pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                id = getContext().getResources().getIdentifier(draw, "drawable", getContext().getPackageName());
                // Stores the unselected image id so that the next touch-down on the plan can
                // restore this pin.
                detector.setTapOnMapUnselectImage(pin, id);
            }
        });
        relativeLayout2.addView(pin);
        itemList.add(pin);
        itemMap.put(pin, item);
    }
    /**
     * Inflates the popup once and caches its child views, which each pin click refills.
     */
    private void initPopupWindow() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customView = inflater.inflate(R.layout.piste_marker, null,
                false);

        // The final false makes the popup non-focusable, so touches on the plan behind it still
        // reach the plan's listener.
        pw = new PopupWindow(customView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                false);
        pw.setOutsideTouchable(true);

        pw.setBackgroundDrawable(null);

        View popupView= pw.getContentView();
        nomPiste = popupView.findViewById(R.id.nomPiste);
        horairesPiste = popupView.findViewById(R.id.horairesPistes);
        linearHeures = popupView.findViewById(R.id.linearHeures);
        couleurDifficultePiste = popupView.findViewById(R.id.couleurDifficultePiste);
        difficultePiste = popupView.findViewById(R.id.difficultePiste);
        imgEtatPiste = popupView.findViewById(R.id.imgEtatPiste);
        etatPiste = popupView.findViewById(R.id.etatPiste);
        linearEtat = popupView.findViewById(R.id.linearEtat);


    }

    /**
     * Gesture callbacks for the plan image. Its public fields hold the pin waiting to be
     * unselected, set through setTapOnMapUnselectImage.
     */
    class MapGestureDetector extends GestureDetector.SimpleOnGestureListener{

        public ImageView img;
        public boolean canTap = false;
        public int idImage;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("TAG", "onDoubleTap: ");
            // Cycles the zoom: from 1 it doubles to 2, from 2 it doubles to 4, and from 2.75 or
            // more (or below 1) it goes back to 1.
            if(zoomLayout.getZoom()>=2.75f) {
                zoomLayout.zoomTo(1, true);
            } else if(zoomLayout.getZoom()<1f) {
                zoomLayout.zoomTo(1, true);
            } else
                zoomLayout.zoomBy(2,true);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (canTap){
                img.setImageDrawable(getResources().getDrawable(idImage));
                pw.dismiss();
                canTap = false;
            }
            return true;
        }

        /**
         * Writes through the outer detector field, which is the same instance this method is
         * called on.
         */
        public void setTapOnMapUnselectImage(ImageView img, int id){
            detector.canTap = true;
            detector.idImage = id;
            detector.img = img;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * Must run before the posted runnable in onCreateView, which reads image and zoomLayout.
     */
    public void getUI(View v){

        image = v.findViewById(R.id.image);
        // The plan drawable is resolved by name from ConstantCore.SITE_ID. addMarker and
        // updateMarkers do the same lookup to read its intrinsic size.
        int id = getResources().getIdentifier("plan_piste_s"+ ConstantCore.SITE_ID, "drawable", getActivity().getPackageName());
        Drawable res = getResources().getDrawable(id);
        image.setImageDrawable(res);
        relativeLayout2 = v.findViewById(R.id.relativeLayout2);
        zoomLayout = v.findViewById(R.id.zoom);
    }
}
