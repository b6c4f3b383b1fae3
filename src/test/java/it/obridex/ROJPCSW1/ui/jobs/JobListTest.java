/*
 * Checks the job list and job detail screens against the local Realm store only, without a device.
 * The first test seeds one finished and one running EventRecord and opens each row through
 * openRow. It then deletes the finished job and opens a detail screen whose row offset no longer
 * exists. The second test scrolls a long list to check that rows entering the view never show the
 * header.
 */
package it.obridex.ROJPCSW1.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.model.EventRecord;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobListTest {

    @BeforeClass
    public static void noDevice() {
        // These screens do not talk to the device; nothing listens on port 1 of this machine.
        System.setProperty("device.url", "http://127.0.0.1:1/");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a row starts JobActivity with the row index as "extra_offset". That same intent
     * then builds the detail screen, as the system would.
     */
    private JobActivity openRow(JobListActivity list, int row) {
        RecyclerView rows = list.findViewById(R.id.job_list);
        rows.getChildAt(row).findViewById(R.id.job_item_layout).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(row, intent.getIntExtra("extra_offset", -1));
        return Robolectric.buildActivity(JobActivity.class, intent).setup().get();
    }

    @Test
    public void listsJobsNewestFirstShowsAndDeletesOne() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        EventRecord done = realm.createObject(EventRecord.class);
        done.setStartDate(new Date(1500000000000L));
        // The finished job ends 3600000 ms, one hour, after it starts; the running job gets no end
        // date.
        done.setEndDate(new Date(1500003600000L));
        done.setLabel("1.50");
        done.setNote("20.0");
        EventRecord recording = realm.createObject(EventRecord.class);
        recording.setStartDate(new Date());
        realm.commitTransaction();

        ActivityController<JobListActivity> controller = Robolectric.buildActivity(JobListActivity.class).setup();
        JobListActivity list = controller.get();
        RecyclerView rows = list.findViewById(R.id.job_list);
        assertEquals(2, rows.getChildCount());
        // Row 0 is the running job: its start is the newest, so newest-first order puts it on top,
        // and its row shows the header.
        assertEquals(FormatUtils.formatDate(list, recording.getStartDate()), text(rows.getChildAt(0), R.id.job_item_start));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.job_item_header).getVisibility());
        assertEquals(list.getString(R.string.job_area_format, "1.50"), text(rows.getChildAt(1), R.id.job_item_area));

        // The job that is still recording shows without an end date.
        JobActivity current = openRow(list, 0);
        assertFalse(current.isFinishing());
        assertEquals("", text(current.getWindow().getDecorView(), R.id.job_end));

        JobActivity older = openRow(list, 1);
        View screen = older.getWindow().getDecorView();
        assertEquals(FormatUtils.formatDate(older, done.getEndDate()), text(screen, R.id.job_end));
        assertEquals(older.getString(R.string.job_weight_format, "20.0"), text(screen, R.id.job_weight));
        // The delete item only asks for confirmation; the record stays stored until the positive
        // button is pressed.
        shadowOf(older).clickMenuItem(R.id.menu_delete);
        assertTrue(realm.where(EventRecord.class).findAll().contains(done));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(older.getString(R.string.toast_job_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(older.isFinishing());
        assertFalse(realm.where(EventRecord.class).findAll().contains(done));

        // Pausing and resuming the list, then idling the main looper, lets it reload and lay out
        // its rows after the deletion.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, rows.getChildCount());
        // The deleted job's row index now lies past the end: its screen goes back.
        Intent stale = new Intent(list, JobActivity.class).putExtra("extra_offset", 1);
        assertTrue(Robolectric.buildActivity(JobActivity.class, stale).setup().get().isFinishing());
    }

    @Test
    public void rowsScrolledIntoViewShowNoHeader() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Forty jobs, one minute (60000 ms) apart, give the list enough rows that scrolling brings
        // new ones in and reuses old holders.
        for (int i = 0; i < 40; i++) realm.createObject(EventRecord.class).setStartDate(new Date(i * 60000L));
        realm.commitTransaction();
        RecyclerView rows = Robolectric.buildActivity(JobListActivity.class).setup().get().findViewById(R.id.job_list);
        // Each row that scrolls in comes last, on a new or a recycled holder
        for (int step = 0; step < 20; step++) {
            // After each 50 px step the bottom row's header is checked, so a holder reused from
            // the header row that kept its header visible would fail.
            rows.scrollBy(0, 50);
            View last = rows.getChildAt(rows.getChildCount() - 1);
            assertEquals(View.GONE, last.findViewById(R.id.job_item_header).getVisibility());
        }
    }
}
