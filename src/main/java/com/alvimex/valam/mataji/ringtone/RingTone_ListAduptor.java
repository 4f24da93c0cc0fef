/*
 * Adapter for the online ringtone list. It binds each model to a recycled row with a trimmed name,
 * a formatted size and one of five cycling backgrounds, and reports taps by position to the
 * Listitem_Click set through setItemClick. It holds the same list instance the fragment appends
 * pages to, so new items appear after notifyDataSetChanged.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class RingTone_ListAduptor extends ArrayAdapter<Ringtone_Model> {

    Listitem_Click ls;
    Context cm;
    private ArrayList<Ringtone_Model> All_Ringtone_list;

    public RingTone_ListAduptor(Context context, int textViewResourceId, ArrayList<Ringtone_Model> List) {
        super(context, textViewResourceId, List);
        All_Ringtone_list = List;
        this.cm = context;
    }

    /**
     * Must be called before any row is tapped, because the click handler calls ls without a null
     * check.
     */
    public void setItemClick(Listitem_Click lsc) {
        ls = lsc;
    }

    @Override
    public View getView(int pos, View convertview, ViewGroup parent) {

        final ViewHolder holder;
        final Ringtone_Model item = getItem(pos);
        // View recycling: when convertview is given, the holder stored in its tag is reused
        // instead of inflating a new row.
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

        // The position is read from the name view's tag at click time, so a recycled row reports
        // the position of the item it currently shows.
        convertview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str = ((ViewHolder) v.getTag()).txtname.getTag().toString();

                final int PlayID = Integer.parseInt(str);
                ls.onItemClickListner(PlayID);

            }
        });

        // Five backgrounds in turn; for example, position 12 gives 12 % 5 = 2 and image g3. The
        // default branch is reached only for remainders outside 0–4.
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

        // Surrounding whitespace is trimmed. A null name would throw here; the model defaults the
        // field to an empty string.
        holder.txtname.setText(item.Name.trim());

        holder.txtdate.setText(Utils.getInstance().getSize(item.Size));

        // Stores the position as an Integer; the click handler parses its string form back to an
        // int.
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
