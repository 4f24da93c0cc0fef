/*
 * Screen listing the ringtones stored in the local database. onCreateView inflates a plain list
 * and starts GetList. GetList creates the database helper on the UI thread, reads all rows in the
 * background, then attaches a Download_ListAduptor to the list. The adapter is built only after
 * the read finishes, because the list field is replaced rather than filled.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class DownloadedFragment extends Fragment {

    Context c;
    ListView lst;
    LayoutInflater Linflater;
    ArrayList<Ringtone_Model> Downloaded_Ringtone_list;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The context comes from the parent container, so this needs a non-null container.
        c = container.getContext();
        Linflater = inflater;

        View v = inflater.inflate(R.layout.simple_list, container, false);

        lst = v.findViewById(R.id.listview);

        Downloaded_Ringtone_list = new ArrayList<>();

        new GetList().execute("database");

        return v;
    }

    public class GetList extends AsyncTask<String, Void, Void> {

        DBHelper mydb;

        @Override
        protected void onPreExecute() {

            // Reset here and replaced again in doInBackground by the list the database returns.
            Downloaded_Ringtone_list = new ArrayList<>();
            mydb = new DBHelper(c);
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {

            // Runs off the UI thread. The adapter is created afterwards in onPostExecute, which
            // runs on the UI thread with the list read here.
            Downloaded_Ringtone_list = mydb.getAllRingtones();


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            super.onPostExecute(result);

            Download_ListAduptor ra = new Download_ListAduptor(c, R.id.list_item, Downloaded_Ringtone_list);

            lst.setAdapter(ra);

        }

        @Override
        protected void onCancelled() {


        }

    }
}
