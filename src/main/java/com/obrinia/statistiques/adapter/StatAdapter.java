/*
 * Shows one row per date label, and each row has two buttons that open StatsDetailActivity for the
 * record at the same index in a second list. The two lists are matched by position: listStat sets
 * the row count, so statsDetailList needs at least as many entries. The buttons differ only in the
 * "FROM" extra they send. "voir" opens the detail on its first page and "trajet" opens it on the
 * route page.
 */
package com.obrinia.statistiques.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.core.objects.IntenceButtonText;
import com.obrinia.statistiques.R;
import com.obrinia.statistiques.activity.StatsDetailActivity;
import com.obrinia.statistiques.objects.StatsDetail;

import java.util.List;

public class StatAdapter extends RecyclerView.Adapter<StatAdapter.ViewHolder> {

    List<String> listStat;
    List<StatsDetail> statsDetailList;

    /**
     * Both lists are stored by reference. Later changes to them show up after the adapter is
     * notified.
     */
    public StatAdapter(List<String> listStat, List<StatsDetail> statsDetailList){
        this.listStat = listStat;
        this.statsDetailList = statsDetailList;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder myViewHolder, final int position) {
        myViewHolder.date.setText(listStat.get(position));
        myViewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myViewHolder.context, StatsDetailActivity.class);
                // Passes the record as a Serializable. StatsDetailActivity reads it back under the
                // same "Object" key.
                intent.putExtra("Object",statsDetailList.get(position));
                intent.putExtra("FROM","voir");
                myViewHolder.context.startActivity(intent);
            }
        });

        myViewHolder.btnTrajet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myViewHolder.context, StatsDetailActivity.class);
                intent.putExtra("Object",statsDetailList.get(position));
                // "trajet" is the one value StatsDetailActivity checks in order to open on its
                // fourth page.
                intent.putExtra("FROM","trajet");
                myViewHolder.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listStat.size();
    }

    /**
     * Holds the row views. It also holds the row's context, which the click listeners use to start
     * the detail activity.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private IntenceButtonText button;
        private Button btnTrajet;
        Context context;

        ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            date = itemView.findViewById(R.id.date);
            button = itemView.findViewById(R.id.btnVoir);
            btnTrajet = itemView.findViewById(R.id.btnTrajet);
        }
    }
}
