/*
 * Paged online ringtone list. onCreateView binds an empty list to a load-more list view and
 * requests page 1; later scroll-triggered loads ask for the next page only while the last response
 * held 20 items. Call_Service sends the category and page number through the host activity's
 * Retrofit service, appends the results and updates the shared ad counter. On a network failure it
 * retries against the backup host while Constants.Path still equals the primary URL. A tapped row
 * hands the accumulated list to PlayerActivity through a static field.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.alvimex.valam.mataji.ringtone.model.Ringtone_Response;
import com.alvimex.valam.mataji.ringtone.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RingListFragment extends Fragment implements Listitem_Click {

    private ArrayList<Ringtone_Model> All_Ringtone_list;
    RingTone_ListAduptor listadb;
    LoadMoreListView lst;
    /**
     * TotalCount stays 0 until the first page arrives, which limits the progress dialog to the
     * first load. avilibal holds the item count of the last page. Page is the page number sent as
     * thread.
     */
    int TotalCount = 0, avilibal = 0, Page = 1;
    BaseActivity base;
    int position = 0;
    private InterstitialAd interstitialAd;

    @Override
    public void onAttach(Context context) {
        // Requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        base = (BaseActivity) context;
        super.onAttach(context);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View vi = inflater.inflate(R.layout.loadmore_list, container, false);
        lst = vi.findViewById(R.id.listview);

        All_Ringtone_list = new ArrayList<>();

        listadb = new RingTone_ListAduptor(container.getContext(), R.id.list_item, All_Ringtone_list);
        listadb.setItemClick(this);
        lst.setAdapter(listadb);
        Page = 1;
        TotalCount = 0;
        Call_Service(0);

        lst.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A full page of 20 means more items may exist. Page is incremented before the
                // call, so after page 1 the next request carries thread=2. A shorter page makes
                // the handler call the list's completion and stop hooks instead of requesting
                // anything.
                if (avilibal == 20) {
                    ++Page;
                    Call_Service(1);
                } else {
                    lst.onLoadMoreComplete();
                    lst.onLoadMoreStop();
                }
            }
        });
        return vi;
    }

    private void Call_Service(final int type) {

        if (Utils.getInstance().isInternetAvailable(base)) {
            // Shows the dialog only before any data has loaded, so page 2 and later load without
            // it.
            if (TotalCount <= 0) base.showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("category", Constants.Cat);
            params.put("thread", "" + Page);

            Call<Ringtone_Response> categoryresponse = base.apiService.getringtones(params);
            categoryresponse.enqueue(new Callback<Ringtone_Response>() {
                @Override
                public void onResponse(@NonNull final Call<Ringtone_Response> call, @NonNull Response<Ringtone_Response> response) {

                    base.dismissProgress();
                    if (response.isSuccessful()) {

                        Ringtone_Response ringtone_response = response.body();
                        // Uses the response body directly. An available count of 0 means the page
                        // came back empty; the user gets a snackbar and nothing is appended.
                        if (ringtone_response.getAvilable() > 0) {

                            // Totals and page size are overwritten by each response. Items are
                            // appended to the list the adapter already holds, so
                            // notifyDataSetChanged is enough to show them.
                            TotalCount = ringtone_response.getTotalcount();
                            avilibal = ringtone_response.getAvilable();
                            All_Ringtone_list.addAll(ringtone_response.getRingtones());
                            listadb.notifyDataSetChanged();
                            lst.onLoadMoreComplete();
                            // Shares the counter with item taps. While adcount is at most ShowAdds
                            // it is only incremented; once above, every successful page requests a
                            // full-screen ad, and the counter is not reset here.
                            if (Constants.adcount > Constants.ShowAdds) {
                                base.Show_FullAdd(getActivity());
                            } else {
                                Constants.adcount++;
                            }

                        } else {
                            base.dismissProgress();
                            base.ShowSnackbar(lst, "No more ringtone");
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Ringtone_Response> call, @NonNull Throwable t) {

                    base.dismissProgress();

                    t.printStackTrace();

                    // While Path still equals the primary URL, ApiClient.BASE_URL is pointed at
                    // URL1, the client is rebuilt and the page is requested again. Otherwise the
                    // user sees a server-problem snackbar.
                    if (Constants.Path.equalsIgnoreCase(Constants.URL)) {
                        ApiClient.BASE_URL = Constants.URL1;
                        base.getclient();

                        // Retries with the same Page value, so the failed page is requested again
                        // rather than skipped.
                        Call_Service(0);
                    } else {
                        base.ShowSnackbar(lst, "Some Server Problem, Please try again");
                    }
                }
            });

        } else {
            // Offline: no request is sent and the user is told by snackbar.
            base.dismissProgress();
            base.ShowSnackbar(lst, "No Internet Connection");
        }
    }


    @Override
    public void onItemClickListner(int position) {

        // A tap also counts toward the ad threshold used in Call_Service. The player receives only
        // the index, which it resolves against the static list set here.
        this.position = position;
        Constants.adcount++;
        MainActivity.Ringtone_list = All_Ringtone_list;
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("Pos", position);
        startActivity(intent);


    }
}
