/*
 * Tests the missed-calls screen opened from Options after sign-in. Rows are inserted into the
 * local DBHelper database, not the backend. The screen must list them newest first with name,
 * number and time, or show its no-data view when the table is empty. A forced row change checks
 * that each rebind writes into that row's own views.
 */
package com.elrivia.chatadoc.newcalllog;

import static com.elrivia.chatadoc.Screens.text;
import static com.elrivia.chatadoc.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.chatadoc.R;
import com.elrivia.chatadoc.bottomview.OptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    /**
     * Robolectric's application context, used to open the same database the screen reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signInFirst() throws Exception {
        Backend.restart();
        signIn();
    }

    /** Options → Missed calls, as the doctor opens it. */
    private Activity openMissedCalls() {
        Activity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.findViewById(R.id.missedCall).performClick();
        return Robolectric.buildActivity(CallLog.class, shadowOf(options).getNextStartedActivity()).setup().get();
    }

    @Test
    public void missedCallsAreListedNewestFirst() {
        DBHelper db = new DBHelper(app);
        // The first row inserted is dated a day earlier than the second, so newest-first must put
        // the later one at position 0. Times are stored as day-month-year, an ampersand, then a
        // 12-hour clock.
        db.insertContact("Daniel Brooks", "9002", "patient_302.png", "02-May-2024 & 04:30:00 PM");
        db.insertContact("Maya Okafor", "9003", "", "03-May-2024 & 10:15:00 AM");
        Activity log = openMissedCalls();
        assertEquals("Missed Calls", log.getTitle().toString());
        assertEquals(View.GONE, log.findViewById(R.id.noDataFound).getVisibility());
        RecyclerView list = log.findViewById(R.id.missedcallrv);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Maya Okafor", text(first, R.id.ssPriscriberName));
        assertEquals("9003", text(first, R.id.noteVal));
        assertEquals("03-May-2024 & 10:15:00 AM", text(first, R.id.ssdatePriscribed));
        assertEquals("Daniel Brooks", text(list.getLayoutManager().findViewByPosition(1), R.id.ssPriscriberName));

        // A change notification rebinds the first row into its own views, not the last one made.
        list.getAdapter().notifyItemChanged(0, "row");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Maya Okafor", text(list.getLayoutManager().findViewByPosition(0), R.id.ssPriscriberName));
        assertEquals("Daniel Brooks", text(list.getLayoutManager().findViewByPosition(1), R.id.ssPriscriberName));
    }

    @Test
    public void emptyLogShowsNoDataFound() {
        Activity log = openMissedCalls();
        assertEquals(View.VISIBLE, log.findViewById(R.id.noDataFound).getVisibility());
        // With no rows the list is hidden entirely rather than shown empty.
        assertEquals(View.GONE, log.findViewById(R.id.missedcallrv).getVisibility());
    }
}
