/*
 * List adapter for ringtones saved in the local database. Each row shows the name, a size
 * formatted by Utils, and one of five background images that cycle by position. Tapping a row
 * publishes this adapter's list to MainActivity.Ringtone_list and opens PlayerActivity with the
 * tapped index, so the player resolves the index against the same list the rows were built from.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class Download_ListAduptor extends ArrayAdapter<Ringtone_Model> {

    Context cm;
    /**
     * The same list instance handed to the ArrayAdapter superclass; it is passed on to the player
     * when a row is tapped.
     */
    private ArrayList<Ringtone_Model> Down_Ringtone_list;

    public Download_ListAduptor(Context context, int textViewResourceId, ArrayList<Ringtone_Model> List) {
        super(context, textViewResourceId, List);
        Down_Ringtone_list = List;
        this.cm = context;
    }

    @Override
    public View getView(int pos, View convertview, ViewGroup parent) {

        final ViewHolder holder;
        final Ringtone_Model item = getItem(pos);
        // Rows are recycled: a new layout and holder are built only when no reusable view is
        // given; otherwise the holder stored in the view's tag is reused.
        if (convertview == null) {
            holder = new ViewHolder();
            final LayoutInflater vi = LayoutInflater.from(getContext());
            convertview = vi.inflate(R.layout.list_item, parent, false);

            holder.txtname = convertview.findViewById(R.id.txt_name);
            holder.vr = convertview.findViewById(R.id.view_ring);
            holder.txtdate = convertview.findViewById(R.id.txt_date);
            holder.img = convertview.findViewById(R.id.img);
            holder.progress = convertview.findViewById(R.id.progressBar1);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        // The position is read at click time from the name view's tag, which is rewritten on every
        // bind below. A recycled row therefore reports the position it currently shows, not the
        // one it had when the listener was first set.
        convertview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str = ((ViewHolder) v.getTag()).txtname.getTag().toString();

                final int PlayID = Integer.parseInt(str);


                Intent intent = new Intent(cm, PlayerActivity.class);
                // Static handoff: PlayerActivity receives only an index, which is resolved against
                // this shared list.
                MainActivity.Ringtone_list = Down_Ringtone_list;
                intent.putExtra("Pos", PlayID);
                cm.startActivity(intent);
            }
        });


        // Cycles backgrounds every five rows; for example, position 7 gives 7 % 5 = 2 and image
        // g3. The default branch covers only remainders outside 0–4.
        switch (pos % 5) {
            case 0:
                holder.img.setBackgroundResource(R.drawable.g1);
                break;
            case 1:
                holder.img.setBackgroundResource(R.drawable.g2);
                break;
            case 2:
                holder.img.setBackgroundResource(R.drawable.g3);
                break;
            case 3:
                holder.img.setBackgroundResource(R.drawable.g4);
                break;
            case 4:
                holder.img.setBackgroundResource(R.drawable.g5);
                break;
            default:
                holder.img.setBackgroundResource(R.drawable.g3);
                break;
        }


        holder.txtname.setText(item.Name);

        holder.txtdate.setText(Utils.getInstance().getSize(item.Size));

        // Stored as a boxed Integer; the click handler turns it back into an int with toString and
        // parseInt.
        holder.txtname.setTag(pos);

        holder.img.setTag(item);


        return convertview;
    }


    public static class ViewHolder {
        LinearLayout vr;
        private TextView txtname;
        private TextView txtdate;
        private ImageView img;
        private ProgressBar progress;

    }

}
