/*
 * Feeds a RecyclerView from a list of string pairs, each holding an element's name first and its
 * state code second. Each row is inflated from row_liaison, and onBindViewHolder passes the pair
 * at that position to the holder's bind.
 */
package com.obrinia.plan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.plan.R;
import com.obrinia.plan.objects.LiaisonElementViewHolder;

import java.util.ArrayList;

public class ElementLiaisonAdapter extends RecyclerView.Adapter<LiaisonElementViewHolder> {

    private ArrayList<Pair<String,String>> listElement;

    /**
     * Keeps the caller's list by reference, so the row count follows later changes to it.
     */
    public ElementLiaisonAdapter(ArrayList<Pair<String, String>> listElement) {
        this.listElement = listElement;
    }

    @NonNull
    @Override
    public LiaisonElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing false leaves adding the row to RecyclerView, while parent still supplies its
        // layout parameters.
        View view = layoutInflater.inflate(R.layout.row_liaison, parent, false);
        return new LiaisonElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LiaisonElementViewHolder holder, int position) {
        String etat = listElement.get(position).second;

        holder.bind(listElement.get(position).first, etat);
    }

    @Override
    public int getItemCount() {
        return listElement.size();
    }
}
