/*
 * Displays one stored record and deletes it on request. onCreate reads a list index from the
 * "extra_offset" extra. It looks the record up in the same "startDate" descending order the list
 * screen uses and fills four text views. The options menu offers delete, which asks for
 * confirmation, removes the record inside a Realm transaction and closes the screen. The Realm
 * instance opened in onCreate is held for the activity's life and closed in onDestroy.
 */
package it.obridex.ROJPCSW1.ui.jobs;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;
import io.realm.Sort;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.model.EventRecord;

/**
 * Shows one stored EventRecord, chosen by its position in the list ordered by "startDate", newest
 * first, and lets the user delete it.
 */
public class JobActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; job is read through this instance.
     */
    private Realm realm;
    /**
     * Stays null when the offset is absent or out of range; in that case onCreate calls
     * onBackPressed instead of filling the views.
     */
    private EventRecord job;

    private TextView startView;
    private TextView endView;
    private TextView areaView;
    private TextView weightView;

    /**
     * Nothing is removed until the user taps the positive button; cancel only dismisses the
     * dialog.
     */
    private void deleteJob() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_job_delete_title)
                .positiveText(R.string.dialog_job_delete_positive)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        realm.beginTransaction();
                        // The deletion sits between beginTransaction and commitTransaction. Keep
                        // the pair around any change made to stored records here.
                        job.deleteFromRealm();
                        realm.commitTransaction();
                        Toast.makeText(JobActivity.this, getString(R.string.toast_job_delete), Toast.LENGTH_SHORT).show();
                        // Closing right after the commit means the deleted record is never read
                        // again on this screen.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);

        realm = Realm.getDefaultInstance();

        startView = findViewById(R.id.job_start);
        endView = findViewById(R.id.job_end);
        areaView = findViewById(R.id.job_area);
        weightView = findViewById(R.id.job_weight);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.job_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // -1 is the default when the extra is absent, so it stands for "no record chosen".
        int offset = getIntent().getIntExtra("extra_offset", -1);
        if (offset != -1) {
            try {
                // The index only picks the right record because this query sorts exactly as the
                // list screen does, by "startDate" descending. For example, offset 0 is the record
                // with the latest start date.
                job = realm.where(EventRecord.class)
                        .findAllSorted("startDate", Sort.DESCENDING)
                        .get(offset);

                startView.setText(FormatUtils.formatDate(this, job.getStartDate()));
                // A job still recording has no end date yet.
                if (job.getEndDate() != null) {
                    endView.setText(FormatUtils.formatDate(this, job.getEndDate()));
                }
                areaView.setText(String.format(getString(R.string.job_area_format), job.getLabel()));
                weightView.setText(String.format(getString(R.string.job_weight_format), job.getNote()));
                // Returning here skips the onBackPressed below, which runs only when no record
                // could be shown.
                return;
            } catch (IndexOutOfBoundsException e) {
                // fall through
            }
        }
        // Reached when the extra was absent, or when get threw because the index was too large,
        // e.g. offset 5 with only 3 records. The screen closes instead of showing empty views.
        onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Closes the instance opened in onCreate; job must not be read after this.
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like back; menu_delete opens the confirmation dialog rather
        // than deleting at once.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_delete:
                deleteJob();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
