/*
 * Shows the top-20 ringtones for the current category. onCreateView inflates a list, and
 * Call_Service builds a fresh list and Top20_ListAduptor, requests thread "top20" and fills the
 * list from the response. The adapter reports row taps through Listitem_Click. onItemClickListner
 * then hands this fragment's list to MainActivity.Ringtone_list and opens PlayerActivity at the
 * tapped index, showing a full-screen ad first when the shared counter allows it.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.alvimex.valam.mataji.ringtone.model.Ringtone_Response;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Top20Fragment extends Fragment implements Listitem_Click{
    Top20_ListAduptor listadb;
    int position=0;
    BaseActivity base;
    ListView lst;
    ArrayList<Ringtone_Model> Top_Ringtone_list;
    LayoutInflater Linflater;
    private InterstitialAd interstitialAd;

    @Override
    public void onAttach(Context context) {
        // The host must be a BaseActivity, otherwise the cast throws ClassCastException. base
        // supplies the progress, API and ad calls.
        base = (BaseActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Linflater = inflater;
        View v = inflater.inflate(R.layout.simple_list, container, false);
        lst = v.findViewById(R.id.listview);
        // Runs on every onCreateView, so recreating the view starts a new list and a new request.
        Call_Service();
        return v;
    }

    private void Call_Service() {
        // The adapter wraps this same list object, so addAll in the callback followed by
        // notifyDataSetChanged is enough to show the rows.
        Top_Ringtone_list = new ArrayList<Ringtone_Model>();
        listadb = new Top20_ListAduptor(base,R.id.list_item, Top_Ringtone_list);
        listadb.setItemClick(this);
        lst.setAdapter(listadb);


        if (Utils.getInstance().isInternetAvailable(base)) {
            base.showProgress();

            HashMap<String, String> params = new HashMap<>();
            params.put("category", Constants.Cat);
            params.put("thread", "top20");
            base.apiService.getringtones(params).enqueue(new Callback<Ringtone_Response>() {
                @Override
                public void onResponse(Call<Ringtone_Response> call, Response<Ringtone_Response> rep) {
                    base.dismissProgress();
                    // An unsuccessful response only dismisses the dialog, and the list stays
                    // empty.
                    if(rep.isSuccessful()) {
                        Ringtone_Response ringtone_response = rep.body();
                        Top_Ringtone_list.addAll(ringtone_response.getRingtones());
                        listadb.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<Ringtone_Response> call, Throwable t) {
                    base.dismissProgress();
                    t.printStackTrace();
                }
            });
        } else {
            // With no connection no request is made and no message is shown.
            base.dismissProgress();
        }
    }


    @Override
    public void onItemClickListner(int pos) {
        position = pos;
        {
            // When Constants.adcount exceeds Constants.ShowAdds, an ad is shown and the counter
            // restarts at 1; otherwise the counter grows by one. For example, with ShowAdds at 3,
            // taps at counts 1, 2 and 3 raise it to 4, and the next tap (4 > 3) shows the ad.
            if (Constants.adcount > Constants.ShowAdds) {
                base.Show_FullAdd(base);
                Constants.adcount=1;
                // PlayerActivity receives only the position, so the shared static list must be set
                // before it starts.
                MainActivity.Ringtone_list=Top_Ringtone_list;
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("Pos", pos);
                startActivity(intent);


            } else {
                Constants.adcount++;

                MainActivity.Ringtone_list=Top_Ringtone_list;
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("Pos", pos);
                startActivity(intent);
            }

        }
    }
}
