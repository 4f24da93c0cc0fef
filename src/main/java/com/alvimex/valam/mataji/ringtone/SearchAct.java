/*
 * Runs a ringtone search screen. The action-bar SearchView submits a non-empty query,
 * onclicksearch resets the paging state, and Call_Service sends the category, thread "search" and
 * the query to the API, then appends the results to the static Ringtone_list. The inner adapter
 * reads that static field directly, so every notifyDataSetChanged shows whichever list the field
 * points to at that moment. Tapping a row opens SearchPlayerActivity with the row index in the
 * "Pos" extra, and collapsing the search item finishes the activity.
 */
package com.alvimex.valam.mataji.ringtone;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.alvimex.valam.mataji.ringtone.model.Ringtone_Response;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchAct extends BaseActivity {
    /**
     * TotalCount controls the progress dialog in Call_Service, which shows it only while
     * TotalCount is 0 or less. The load-more listener compares avilibal with 20 to decide whether
     * to ask for another page.
     */
    int TotalCount = 0, avilibal = 0;
    LoadMoreListView lst;
    LayoutInflater linf;
    BaseActivity base;
    /**
     * Reset to 1 on each new query and incremented by the load-more listener before the next
     * Call_Service.
     */
    int Page = 1;
    RingTone_ListAduptor listadb;
    /**
     * Static and replaced by a new list on each query. The adapter reads this field rather than a
     * copy, so swapping the reference changes what the list view shows.
     */
    public static ArrayList<Ringtone_Model> Ringtone_list;
    /**
     * Holds the last submitted query, which is sent as the "q" parameter on every page request.
     */
    String search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchscreen);
        base = this;
        lst = findViewById(R.id.listview);
        // Must exist before the adapter is built, because the adapter's constructor logs the size
        // of this list.
        Ringtone_list=new ArrayList<Ringtone_Model>();
        linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listadb = new RingTone_ListAduptor(SearchAct.this, linf, Ringtone_list);
        lst.setAdapter(listadb);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_serch, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Wires the SearchView to the searchable configuration declared for this activity's
        // component.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        searchView.setLayoutParams(layoutParams);

        // setIconified(false), together with expandActionView below, opens the search field at
        // once, so the screen starts with the query box ready.
        searchView.setIconified(false);

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        MenuItemCompat.expandActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // An empty submit only shows a toast; the query, the page and the list stay as
                // they were.
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(base, "Please Type Something", Toast.LENGTH_LONG).show();
                } else {
                    search = query;
                    onclicksearch();
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing, because searches run only on submit.
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Leaving the search field closes the screen
                finish();
                // Returning false asks the menu not to collapse the view; the activity is
                // finishing anyway.
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });

        return true;
    }

    public void onclicksearch() {
        // A new query restarts at page 1 with an empty list, and the list view is told at once.
        // TotalCount at 0 makes Call_Service show the progress dialog.
        Page = 1;
        TotalCount = 0;
        Ringtone_list = new ArrayList<Ringtone_Model>();
        listadb.notifyDataSetChanged();
        Call_Service();
        // The listener is set again on every query. onLoadMore requests the next page only when
        // avilibal equals 20; otherwise it ends the list's load-more state with onLoadMoreComplete
        // and onLoadMoreStop.
        lst.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Do the work to load more items at the end of list
                if (avilibal == 20) {
                    Page++;
                    Call_Service();
                } else {
                    lst.onLoadMoreComplete();
                    lst.onLoadMoreStop();
                }

            }
        });
    }

    private void Call_Service() {
        if (Utils.getInstance().isInternetAvailable(base)) {
            // onclicksearch sets TotalCount to 0 before the first page, so the dialog appears for
            // a new search.
            if (TotalCount <= 0)
                base.showProgress();

            // The request carries the category from Constants.Cat, the fixed thread "search" and
            // the current query.
            HashMap<String, String> params = new HashMap<>();
            params.put("category", Constants.Cat);
            params.put("thread", "search");
            params.put("q", search);
            base.apiService.getringtones(params).enqueue(new Callback<Ringtone_Response>() {
                @Override
                public void onResponse(Call<Ringtone_Response> call, Response<Ringtone_Response> rep) {
                    // The dialog is dismissed first on any response, whether it succeeded or not.
                    base.dismissProgress();
                    if (rep.isSuccessful()) {
                        Ringtone_Response ringtone_response = rep.body();
                        // A positive getAvilable count appends this page to the current list and
                        // ends load-more. Zero or less shows "No more ringtone" and leaves the
                        // list unchanged.
                        if (ringtone_response.getAvilable() > 0) {
                            Ringtone_list.addAll(ringtone_response.getRingtones());
                            listadb.notifyDataSetChanged();
                            lst.onLoadMoreComplete();
                            // Ad pacing uses the shared Constants.adcount. Until it exceeds
                            // Constants.ShowAdds, each successful page adds one to it; after that,
                            // each further successful page shows a full-screen ad.
                            if (Constants.adcount > Constants.ShowAdds) {
                                base.Show_FullAdd(SearchAct.this);
                            } else {
                                Constants.adcount++;
                            }
                        } else {
                            base.dismissProgress();
                            Utils.getInstance().showSnackBar(lst, "No more ringtone");
                        }
                    }
                }

                @Override
                public void onFailure(Call<Ringtone_Response> call, Throwable t) {
                    // On a network or parse failure the dialog is closed and a retry message
                    // shown; rows already loaded stay.
                    base.dismissProgress();
                    t.printStackTrace();
                    Utils.getInstance().showSnackBar(lst, "Some Server Problem, Please try again");
                }
            });
        } else {
            // Without a connection no request is sent and only the snackbar appears.
            base.dismissProgress();
            Utils.getInstance().showSnackBar(lst, "No Internet Connection");
        }
    }

    public void PlaySong(View v) {

    }

    /**
     * This class use for binding data on list
     */
    public class RingTone_ListAduptor extends BaseAdapter {

        MediaPlayer mp;
        LayoutInflater inflater;
        Context cm;

        /**
         * The list argument is not stored; getCount, getItem and getView all read the static
         * SearchAct.Ringtone_list.
         */
        public RingTone_ListAduptor(Context ctx, LayoutInflater in, ArrayList<Ringtone_Model> list) {
            Log.e("Ringtone_list", "" + Ringtone_list.size());

            this.inflater = in;
            cm = ctx;
        }

        @Override
        public int getCount() {
            return Ringtone_list.size();
        }

        @Override
        public Object getItem(int position) {
            return Ringtone_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when convertView is null and is reused after that. The
            // ViewHolder kept in its tag caches the child views.
            View v = null;
            if (convertView == null) {
                v = inflater.inflate(R.layout.list_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.txtname = v.findViewById(R.id.txt_name);
                viewHolder.txtdate = v.findViewById(R.id.txt_date);
                viewHolder.img = v.findViewById(R.id.img);
                viewHolder.progress = v.findViewById(R.id.progressBar1);
                v.setTag(viewHolder);
            } else
                v = convertView;
            // The click handler reads the row index back from the name view's tag at click time.
            // That tag is rewritten on every bind, so a recycled row reports its current position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ViewHolder h = (ViewHolder) arg0.getTag();
                    int pos = Integer.parseInt(h.txtname.getTag().toString());
                    Intent intent = new Intent(cm, SearchPlayerActivity.class);
                    intent.putExtra("Pos", pos);
                    cm.startActivity(intent);
                }
            });
            ViewHolder holder = (ViewHolder) v.getTag();
            // The background cycles through five drawables by position. For example, position 7
            // gives 7 % 5 = 2, which selects g3. A non-negative position never reaches the default
            // branch.
            switch (position % 5) {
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
            holder.txtname.setText(Ringtone_list.get(position).Name);
            holder.txtdate.setText(Utils.getInstance().getSize(Ringtone_list.get(position).Size));
            // This tag is the value the click handler parses into the "Pos" extra.
            holder.txtname.setTag(position);
            // The image view carries the whole model object as its tag.
            holder.img.setTag(Ringtone_list.get(position));
            return v;
        }

        class ViewHolder {
            public TextView txtname, txtdate;

            public ImageView img;

            public ProgressBar progress;

        }

    }

}
