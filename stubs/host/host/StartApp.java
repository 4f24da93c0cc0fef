/*
 * The start: launches MainActivity under Robolectric against the stand-in ringtone server and
 * prints the first tab's rows as they show. Run by the README's start command, not by the tests.
 */
package host;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvimex.valam.mataji.ringtone.MainActivity;
import com.alvimex.valam.mataji.ringtone.R;
import com.alvimex.valam.mataji.ringtone.RingListFragment;
import com.alvimex.valam.mataji.ringtone.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RingtoneServer server = Host.start(Host.CATALOGUE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment first = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RingListFragment).findFirst().get();
        ListView list = first.requireView().findViewById(R.id.listview);
        Host.idleUntil(() -> list.getAdapter().getCount() > 1);
        ListAdapter rows = list.getAdapter();
        System.out.println(main.getTitle() + ", first tab, from the server at " + ApiClient.BASE_URL + ":");
        for (int i = 0; i < rows.getCount() - 1; i++) {
            View row = rows.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txt_name)).getText()
                    + "  (" + ((TextView) row.findViewById(R.id.txt_date)).getText() + ")");
        }
        server.stop();
    }
}
