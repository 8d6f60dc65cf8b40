/*
 * Shows a zoomable map image chosen by site id, puts one tappable marker on it for each lift in
 * the list passed as an argument, and shows a bottom popup describing the tapped lift.
 * onCreateView binds the views, then posts marker placement to run after layout, because marker
 * positions are scaled by the image's measured size against the drawable's intrinsic size.
 * itemList and listRemontees share the same index order, and itemMap keeps each marker's raw plan
 * coordinates. Every touch on the image schedules updateMarkers so markers are resized and moved
 * for the current zoom. The inner gesture listener handles double-tap zoom and, after a selection,
 * restores the marker's normal icon and closes the popup on the next touch.
 */
package com.obrinia.remontees.fragment;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.otaliastudios.zoom.ZoomLayout;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.remontees.R;
import com.obrinia.remontees.objects.Remontees;

import java.util.ArrayList;
import java.util.Map;

public class FragmentRemonteesCarte extends Fragment
{
    private ZoomLayout zoomLayout;
    private ImageView image;
    private RelativeLayout relativeLayout;
    private ArrayList<Remontees> listRemontees = new ArrayList<>();
    private ImageView imgTypeRM, imgEtatRM;
    private TextView nomRM, typeRM, etatRM, heuresRM;
    private PopupWindow pw;
    /**
     * Markers in creation order, so index i here is the lift at index i in listRemontees; click
     * handling relies on this to find the tapped lift.
     */
    private ArrayList<ImageView> itemList = new ArrayList<>();
    private LinearLayout linearEtat, linearHeures;
    private int position;
    private LinearLayout linearLayout;
    private int size;
    /**
     * A quarter of the pin size, not half; plan coordinates are shifted by this before scaling.
     */
    private int midSize;

    private View.OnTouchListener touchListener;
    private GestureDetector gestureDetector;

    /**
     * Scratch results of the coordinate scaling, written by both addMarker and updateMarkers;
     * width and height hold the image's measured size once the posted runnable has run.
     */
    private float xt,yt, width, height;
    private MapGestureDetector detector = new MapGestureDetector();


    RelativeLayout relativeLayout2;

    /**
     * Fragments built without this factory have no arguments, and onCreateView reads them without
     * a null check, so creation should go through here.
     */
    public static FragmentRemonteesCarte newInstance(ArrayList<Remontees> list)
    {
        FragmentRemonteesCarte frag = new FragmentRemonteesCarte();
        Bundle args = new Bundle();
        args.putSerializable("LIST_RM",list);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Maps each marker to its unshifted plan coordinates so updateMarkers can recompute its
     * position for any zoom level.
     */
    Map<ImageView, Pair<Float, Float>> itemMap = new ArrayMap<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle
            savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_remontees_carte, container, false);
        listRemontees = (ArrayList<Remontees>) getArguments().getSerializable("LIST_RM");
        // Both collections are fields that outlive the view, so they are emptied before new
        // markers are added for this view.
        itemList.clear();
        itemMap.clear();


        this.size = (int)getResources().getDimension(R.dimen.pin_size);
        this.midSize = this.size / 4;



        getUI(rootView);

        // Posting defers the work until after layout; before that the measured sizes are zero and
        // the scaling in addMarker would divide by zero.
        rootView.post(new Runnable()
        {
            @Override
            public void run() {
                height = image.getMeasuredHeight();
                width = image.getMeasuredWidth();
                zoomLayout.panTo(0,0,false);
                for (int i = 0; i < listRemontees.size(); i++)
                {
                    float x = listRemontees.get(i).getPlanX();
                    float y = listRemontees.get(i).getPlanY();
                    String etatRm = listRemontees.get(i).getEtat();
                    Log.d("RMCARTE", listRemontees.get(i).getNom() + " x : " + x + "y : " + y);
                    // midSize is subtracted here and added back in addMarker's stored pair, so
                    // itemMap ends up holding the original planX and planY.
                    addMarker(etatRm,x - midSize,y - midSize, i);

                }

            }
        });

        // Binds the popup's views into fields; marker clicks write to them, so this must run
        // before any click.
        initPopupWindow();
        this.gestureDetector = new GestureDetector(image.getContext(), detector);
        this.touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, MotionEvent event)
            {
                // Every touch event, including each move, queues two refreshes: one shortly after
                // and one later, once zoom or pan animations have settled.
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        updateMarkers();
                    }
                },300);
                v.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        updateMarkers();
                    }
                },1500);

                // Events go to the gesture detector only; returning true consumes them on the
                // image.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        };


        image.setOnTouchListener(this.touchListener);

        return rootView;
    }

    /**
     * Recomputes each marker's size and margins from its stored plan coordinates and the current
     * zoom, so pins keep a similar size on screen as the map is zoomed.
     */
    public void updateMarkers()
    {
        // Delayed runs can fire after the fragment is detached; getActivity() is then null and the
        // resource calls below would fail.
        if (getActivity() == null) return;
        for (Map.Entry<ImageView, Pair<Float, Float>> entry : itemMap.entrySet())
        {
            // addMarker sets FrameLayout params, but the parent RelativeLayout converts them to
            // its own type when the view is added, which is what makes this cast work.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) entry.getKey().getLayoutParams();
            // Example with a 60 px pin: zoom 2 gives 30; zoom 4 gives 15, which is raised to the
            // floor of 60/2.5 = 24.
            float size = this.size / zoomLayout.getZoom();
            if(size < this.size/2.5) size =  this.size/2.5f;
            float midSize = size/4;
            p.height = p.width = (int)size;


            // Same drawable name as the displayed map; its intrinsic size against the measured
            // view size gives the scale factor.
            String uri = "plan_piste_s" + ConstantCore.SITE_ID;
            int imageResource = getActivity().getResources().getIdentifier(uri, "drawable", getActivity().getPackageName());

            Drawable res = getResources().getDrawable(imageResource);

            int heightDrawable = res.getIntrinsicHeight();
            int widthDrawable = res.getIntrinsicWidth();

            float pixelsDip = getResources().getDisplayMetrics().density;
            // Example: plan x 300, midSize 6, density 3, drawable 3000 wide shown 1000 wide: (294
            // / 1.5) * 3 = 588, then 588 / 3 = 196 px left margin.
            xt = entry.getValue().first - midSize;
            xt = (xt / 1.5f) * pixelsDip;
            xt = xt / (widthDrawable/width);

            yt = entry.getValue().second - midSize;
            yt = (yt / 1.5f) * pixelsDip;
            yt = yt / (heightDrawable/height);

            p.setMargins((int)xt,(int)yt,0,0);

            entry.getKey().setLayoutParams(p);
        }

    }

    /**
     * Creates one marker at plan coordinates already shifted by midSize, places it with the same
     * scaling as updateMarkers, and registers it in relativeLayout2, itemList and itemMap. The
     * click listener fills and shows the popup for the lift at index.
     */
    public void addMarker(final String etat,
                          float x,
                          float y,
                          final int index)
    {
        Log.d("remontees", "x : " + x + " y : " + y);


        // Undoes the caller's shift so the stored pair is the raw plan position that updateMarkers
        // works from.
        final Pair pair = new Pair(x + midSize , y + midSize);
        ImageView imageView = new ImageView(getContext());

        // Only states "O", "F" and "P" get an icon here; any other state leaves the marker without
        // a drawable until a click resets all markers.
        if(etat.equals("O"))
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.rm_element_ouvert));
        else if (etat.equals("F"))
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.rm_element_ferme));
        else if (etat.equals("P"))
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.rm_element_prevu));

            // Pins start at the full pin size; updateMarkers shrinks them as zoom grows.
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams (
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.height = size;
            p.width = size;

        String uri = "plan_piste_s" + ConstantCore.SITE_ID;
        int imageResource = getResources().getIdentifier(uri, "drawable", getActivity().getPackageName());

        Drawable res = getResources().getDrawable(imageResource);

        int heightDrawable = res.getIntrinsicHeight();
        int widthDrawable = res.getIntrinsicWidth();

        float pixelsDip = getResources().getDisplayMetrics().density;
        // Same scaling as updateMarkers without the zoom-dependent offset: divide by 1.5, convert
        // with display density, then divide by drawable width over measured view width.
        xt = x / 1.5f;
        xt = xt * pixelsDip;
        xt = xt / (widthDrawable / width);

        yt = y / 1.5f;
        yt = yt * pixelsDip;
        yt = yt / (heightDrawable / height);



        p.setMargins((int) xt, (int) yt, 0, 0);





            imageView.setLayoutParams(p);
            // The id equals the list index, so ids repeat across fragment instances but are unique
            // within this layout.
            imageView.setId(index);
            imageView.setMaxHeight(20);
            imageView.setMaxWidth(20);
            imageView.setAdjustViewBounds(true);

            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {


                    // Base drawable name for this marker; any state other than "O" or "P" is
                    // treated as closed.
                    String draw;
                    if (etat.equals("O"))
                        draw = "rm_element_ouvert";
                    else if (etat.equals("P"))
                        draw = "rm_element_prevu";
                    else
                        draw = "rm_element_ferme";



                    // Puts every marker back to its unselected icon so that only the tapped one
                    // shows the selected variant afterwards.
                    for (int i = 0; i < itemList.size(); i++)
                    {
                        String drawItem;
                        String etat = listRemontees.get(i).getEtat();
                        if (etat.equals("O"))
                            drawItem = "rm_element_ouvert";
                        else if (etat.equals("P"))
                            drawItem = "rm_element_prevu";
                        else
                            drawItem = "rm_element_ferme";

                        int resID = getContext().getResources().getIdentifier(drawItem , "drawable", getContext().getPackageName());
                        itemList.get(i).setImageDrawable(getResources().getDrawable(resID));
                    }

                    // Looks the marker up by position in itemList, which matches the listRemontees
                    // index.
                    position = itemList.indexOf(v);
                    Remontees remontees =listRemontees.get(position);
                    Log.d("rmnom",remontees.getNom());

                    // Raw state code as a fallback; the state switch below replaces it for "F",
                    // "O", "P" and the text "null".
                    etatRM.setText(remontees.getEtat());


                    // A start or end hour of "0" hides the hours row.
                    if(remontees.getHeureDebut().equals("0") || remontees.getHeureFin().equals("0"))
                        linearHeures.setVisibility(View.GONE);
                    else
                    {
                        linearHeures.setVisibility(View.VISIBLE);
                        heuresRM.setText(remontees.getHeureDebut() + " - " + remontees.getHeureFin());
                    }


                    // Several drag-style lift types share one icon and label; unknown types fall
                    // back to the chair-lift icon and label.
                    switch (remontees.getType())
                    {
                        case "t-bar":
                            imgTypeRM.setImageResource(R.drawable.teleski_white);
                            typeRM.setText(getString(R.string.teleskiRM));
                            break;
                        case "j-bar":
                            imgTypeRM.setImageResource(R.drawable.teleski_white);
                            typeRM.setText(getString(R.string.teleskiRM));
                            break;
                        case "drag_lift":
                            imgTypeRM.setImageResource(R.drawable.teleski_white);
                            typeRM.setText(getString(R.string.teleskiRM));
                            break;
                        case "rope_tow":
                            imgTypeRM.setImageResource(R.drawable.teleski_white);
                            typeRM.setText(getString(R.string.teleskiRM));
                            break;
                        case "platter":
                            imgTypeRM.setImageResource(R.drawable.teleski_white);
                            typeRM.setText(getString(R.string.teleskiRM));
                            break;
                        case "chair_lift":
                            imgTypeRM.setImageResource(R.drawable.telesiege_white);
                            typeRM.setText(getString(R.string.telesiegeRM));
                            break;
                        case "cable_car":
                            imgTypeRM.setImageResource(R.drawable.ic_picto_tph);
                            typeRM.setText(getString(R.string.telepheriqueRM));
                            break;
                        case "gondola":
                            imgTypeRM.setImageResource(R.drawable.cabine);
                            typeRM.setText(getString(R.string.telecabineRM));
                            break;
                        case "mixed_lift":
                            imgTypeRM.setImageResource(R.drawable.telesiege_white);
                            typeRM.setText(getString(R.string.telesiegeRM));
                            break;
                        case "magic_carpet":
                            imgTypeRM.setImageResource(R.drawable.tapis_roulant);
                            typeRM.setText(getString(R.string.tapisRM));
                            break;
                        case "funicular":
                            imgTypeRM.setImageResource(R.drawable.ic_picto_funi);
                            typeRM.setText(getString(R.string.funiculaireRM));
                            break;
                        default:
                            imgTypeRM.setImageResource(R.drawable.telesiege_white);
                            typeRM.setText(getString(R.string.telesiegeRM));
                            break;
                    }

                    switch (remontees.getEtat())
                    {
                        case "F":

                            imgEtatRM.setImageResource(R.drawable.close);
                            etatRM.setText(R.string.fermeRM);
                            linearEtat.setBackgroundColor(getResources().getColor(R.color.dense));
                            break;
                        case "O":

                            imgEtatRM.setImageResource(R.drawable.open);
                            etatRM.setText(R.string.ouvertRM);
                            linearEtat.setBackgroundColor(getResources().getColor(R.color.fluide));
                            break;
                        case "P":

                            imgEtatRM.setImageResource(R.drawable.planned);
                            etatRM.setText(R.string.prevuRM);
                            linearEtat.setBackgroundColor(getResources().getColor(R.color.modere));
                            break;
                        // The state arrives as the text "null" here, not a Java null, and is shown
                        // as closed.
                        case "null":

                            imgEtatRM.setImageResource(R.drawable.close);
                            etatRM.setText(R.string.fermeRM);
                            linearEtat.setBackgroundColor(getResources().getColor(R.color.dense));
                            break;
                    }

                    nomRM.setText(remontees.getNom());

                    // The selected icon is found by appending "_selected" to the base name;
                    // imageView is the same view as v.
                    int imageResourceSelected = getContext().getResources().getIdentifier(draw + "_selected", "drawable", getContext().getPackageName());
                    imageView.setImageDrawable(getResources().getDrawable(imageResourceSelected));
                    pw.showAtLocation(v, Gravity.BOTTOM, 0, 0);


                    int imageResourceUnselect = getContext().getResources().getIdentifier(draw, "drawable", getContext().getPackageName());
                    // Arms the gesture listener so the next touch on the map restores this
                    // marker's unselected icon and closes the popup.
                    detector.setTapOnMapUnselectImage(imageView,imageResourceUnselect);

                }
            });

            // The order of the three registrations keeps itemList indexes aligned with
            // listRemontees.
            relativeLayout2.addView(imageView);
            itemList.add(imageView);
            itemMap.put(imageView,pair);



    }


    /**
     * Builds a non-focusable, full-width popup once and keeps its child views in fields for the
     * click handler to fill.
     */
    private void initPopupWindow()
    {
        LayoutInflater inf = LayoutInflater.from(getActivity());
        View popupV = inf.inflate(R.layout.remontee_marker,null,false);

        pw = new PopupWindow(popupV, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ,false);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(null);
        View view  = pw.getContentView();
        nomRM = view.findViewById(R.id.nomRM);
        imgTypeRM = view.findViewById(R.id.typeRMimg);
        typeRM = view.findViewById(R.id.typeRM);
        etatRM = view.findViewById(R.id.etatRM);
        imgEtatRM = view.findViewById(R.id.imgEtatRM);
        heuresRM = view.findViewById(R.id.horairesRM);
        linearEtat = view.findViewById(R.id.linearEtat);
        linearHeures = view.findViewById(R.id.linearHeures);

    }

    /**
     * Static, so the value is shared by all instances of this fragment; it is only written, in
     * setUserVisibleHint.
     */
    private static boolean m_iAmVisible;
    /**
     * Loads the site's map drawable into the image and binds the layout views; relativeLayout2 is
     * the container that holds the markers.
     */
    public void getUI(View view)
    {
        image = view.findViewById(R.id.image);

        String uri = "plan_piste_s" + ConstantCore.SITE_ID;
        int imageResource = getResources().getIdentifier(uri, "drawable", getActivity().getPackageName());

        Drawable res = getResources().getDrawable(imageResource);


        image.setImageDrawable(res);
        relativeLayout2 = view.findViewById(R.id.relativeLayout2);
        linearLayout = view.findViewById(R.id.linearLayout);
        relativeLayout = view.findViewById(R.id.relativeLayout);
        zoomLayout = view.findViewById(R.id.zoom);





    }




    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

    }

    /**
     * When the fragment becomes hidden, any open popup is closed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        m_iAmVisible = isVisibleToUser;

        if (!isVisibleToUser && pw != null)
        {
            for (int i=0;i < itemList.size();i++)
            {

            }

            pw.dismiss();

        }
    }

    /**
     * Gesture callbacks for the map image, plus state shared with marker clicks: canTap, idImage
     * and img describe the marker to restore on the next touch.
     */
    class MapGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        public boolean canTap = false;
        public int idImage;
        public ImageView img;
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            Log.i("TAG", "onDoubleTap: ");
            // Example: at zoom 1.5 a double tap doubles it to 3; the next double tap sees 3 >=
            // 2.75 and returns to 1. Zoom below 1 also snaps back to 1.
            if (zoomLayout.getZoom() >= 2.75f)
            {
                zoomLayout.zoomTo(1.0f,true);
            }
            else if(zoomLayout.getZoom() < 1.0f)
            {
                zoomLayout.zoomTo(1,true);
            }
            else
            {
                zoomLayout.zoomBy(2,true);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            {

                // Only acts after a marker click has armed it: restores the stored icon, hides the
                // popup and disarms, so later touches do nothing here.
                if(canTap)
                {
                    img.setImageDrawable(getResources().getDrawable(idImage));
                    pw.dismiss();
                    canTap = false;
                }

                return true;
            }
        }

        /**
         * Writes through the outer detector field, which is this same listener instance since the
         * field is initialized with it.
         */
        public void setTapOnMapUnselectImage(ImageView imgv, int res)
        {
            detector.canTap = true;
            detector.idImage = res;
            detector.img = imgv;
        }


    }
}
