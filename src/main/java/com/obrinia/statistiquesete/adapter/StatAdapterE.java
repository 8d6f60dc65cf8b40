/*
 * Feeds a RecyclerView list of statistics rows: each row shows a label from listStat and two
 * buttons that open the detail screen for the record at the same position in statsDetailList. The
 * two lists are parallel by index. The count comes from listStat alone, so statsDetailList needs
 * at least as many entries.
 */
package com.obrinia.statistiquesete.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.statistiquesete.R;
import com.obrinia.statistiquesete.activity.StatsDetailActivityE;
import com.obrinia.statistiquesete.objects.StatsDetailE;

import java.util.List;

public class StatAdapterE extends RecyclerView.Adapter<StatAdapterE.ViewHolder> {

    List<String> listStat;
    List<StatsDetailE> statsDetailList;

    public StatAdapterE(List<String> listStat, List<StatsDetailE> listStatDetail) {
        this.listStat = listStat;
        this.statsDetailList = listStatDetail;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView date;
        private Button button;
        private Button btnTrajet;

        /**
         * Taken from the item view when the holder is built, and used by both buttons to start the
         * detail activity.
         */
        Context context;

        ViewHolder(View itemView) {
            super(itemView);

            this.context = itemView.getContext();

            date = itemView.findViewById(R.id.date);
            button = itemView.findViewById(R.id.btnVoir);
            btnTrajet = itemView.findViewById(R.id.btnTrajet);

        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the list itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_stat_ete, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder myViewHolder, int position) {
        myViewHolder.date.setText(listStat.get(position));
        // Both buttons send the same serialized record; only the "FROM" extra differs. "voir"
        // opens the detail pager on its first page and "trajet" opens it on the map page.
        myViewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myViewHolder.context, StatsDetailActivityE.class);
                intent.putExtra("Object", statsDetailList.get(position));
                intent.putExtra("FROM", "voir");
                myViewHolder.context.startActivity(intent);
            }
        });
        myViewHolder.btnTrajet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(myViewHolder.context, StatsDetailActivityE.class);
                intent.putExtra("Object", statsDetailList.get(position));
                intent.putExtra("FROM", "trajet");
                myViewHolder.context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listStat.size();
    }
}
