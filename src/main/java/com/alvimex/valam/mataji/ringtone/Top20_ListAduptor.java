/*
 * Binds Ringtone_Model rows for the top-20 list. Each row shows the name, a size string from
 * Utils.getSize and one of five rotating background images. Taps are forwarded as the row position
 * to the Listitem_Click given through setItemClick, which must be set before any row is tapped.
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

public class Top20_ListAduptor extends ArrayAdapter<Ringtone_Model> {
    Context cm;
    
    Listitem_Click ls;

    private ArrayList<Ringtone_Model> Top20_Ringtone_list;
    public Top20_ListAduptor(Context context, int textViewResourceId, ArrayList<Ringtone_Model> objects) {
        super(context, textViewResourceId, objects);
        // Keeps the same list reference the base ArrayAdapter uses, so the caller's later addAll
        // shows after notifyDataSetChanged.
        this.Top20_Ringtone_list=objects;
        cm=context;
    }

    public void setItemClick(Listitem_Click lsc)
    {
        ls=lsc;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The item comes from the ArrayAdapter's backing list, which is the caller's list object.
        Ringtone_Model item = getItem(pos);
        // On first use the row is inflated and its child views are cached in a ViewHolder tag.
        // Recycled rows reuse that holder instead of searching the views again.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.list_item, parent, false);
            holder.txtname = convertView.findViewById(R.id.txt_name);
            holder.vr=convertView.findViewById(R.id.view_ring);
            holder.txtdate = convertView.findViewById(R.id.txt_date);
            holder.img = convertView.findViewById(R.id.img);
            holder.progress=convertView.findViewById(R.id.progressBar1);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position comes from the name view's tag at click time. getView refreshes that tag on
        // every bind, so a recycled row passes its current position to ls.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ViewHolder h = (ViewHolder) arg0.getTag();
                int pos = Integer.parseInt(h.txtname.getTag().toString());
                ls.onItemClickListner(pos);
            }
        });
        // For example, pos 12 gives 12 % 5 = 2, which selects g3. The default branch is not
        // reached for a non-negative pos.
        switch (pos%5)
        {
            case 0:holder.img.setBackgroundResource(R.drawable.g1);
                break;
            case 1:holder.img.setBackgroundResource(R.drawable.g2);
                break;
            case 2:holder.img.setBackgroundResource(R.drawable.g3);
                break;
            case 3:holder.img.setBackgroundResource(R.drawable.g4);
                break;
            case 4:holder.img.setBackgroundResource(R.drawable.g5);
                break;
            default:
                holder.img.setBackgroundResource(R.drawable.g3);
                break;
        }
        
        holder.txtname.setText(item.Name);
        holder.txtdate.setText(Utils.getInstance().getSize(item.Size));
        // This is the tag the click handler parses and passes to onItemClickListner.
        holder.txtname.setTag(pos);
        holder.img.setTag(item);
        
        return convertView;
    }
    public static class ViewHolder {

        private TextView txtname,txtdate;

        private ImageView img;
        LinearLayout vr;

        private ProgressBar progress;
    }
}
