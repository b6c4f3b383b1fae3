/*
 * Shows every stored record in a scrolling list, newest start date first, and opens the detail
 * screen for a tapped row. The adapter runs its query on the activity's Realm instance, so realm
 * must be opened before the adapter is created, and it stays open until onDestroy. A row click
 * passes the row's position, which the detail screen uses as an index into the same sort order.
 * onResume rebinds the rows when the user comes back from that screen.
 */
package it.obridex.ROJPCSW1.ui.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.Sort;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.model.EventRecord;

/**
 * Lists all EventRecords, newest "startDate" first. A tapped row opens JobActivity by its index.
 */
public class JobListActivity extends AppCompatActivity {

    private Realm realm;
    private JobAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The position is the only link to the record. It works because JobActivity repeats the same
     * query and ordering.
     */
    private void openJob(int position) {
        Intent intent = new Intent(this, JobActivity.class);
        intent.putExtra("extra_offset", position);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job_list);

        // Must come before new JobAdapter, whose constructor queries realm.
        realm = Realm.getDefaultInstance();
        adapter = new JobAdapter(this);
        recyclerView = findViewById(R.id.job_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.job_list_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row from the query result on return, for example after a deletion in
        // JobActivity.
        adapter.notifyDataSetChanged();
    }

    class JobAdapter extends RecyclerView.Adapter<JobViewHolder> {

        private Context context;
        /**
         * Query result in "startDate" descending order, made once in the constructor and read by
         * position; its size is the row count.
         */
        private RealmResults<EventRecord> jobs;

        public JobAdapter(Context context) {
            this.context = context;
            jobs = realm.where(EventRecord.class).findAllSorted("startDate", Sort.DESCENDING);
        }

        @Override
        public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_job_item, parent, false);
            return new JobViewHolder(view);
        }

        @Override
        public void onBindViewHolder(JobViewHolder holder, int position) {
            // position is the index into jobs, and it is the same index handed to JobActivity on a
            // click.
            EventRecord job = jobs.get(position);
            holder.startView.setText(FormatUtils.formatDate(context, job.getStartDate()));
            holder.areaView.setText(String.format(getString(R.string.job_area_format), job.getLabel()));
            holder.weightView.setText(String.format(getString(R.string.job_weight_format), job.getNote()));

            // Only the first row shows the header view; the others use GONE so it takes no space.
            // The else branch matters because holders are reused, so a header made visible for row
            // 0 must be hidden again when that holder is bound to another row.
            if (position == 0) {
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return jobs.size();
        }
    }

    class JobViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View headerView;
        TextView startView;
        TextView areaView;
        TextView weightView;

        public JobViewHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.job_item_header);
            startView = itemView.findViewById(R.id.job_item_start);
            areaView = itemView.findViewById(R.id.job_item_area);
            weightView = itemView.findViewById(R.id.job_item_weight);

            // The listener sits on the inner job_item_layout view, so only taps on that view reach
            // onClick.
            itemView.findViewById(R.id.job_item_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row currently bound to this holder. It can be
            // RecyclerView.NO_POSITION (-1) while the list is updating, and JobActivity treats -1
            // as no record and goes back.
            openJob(getAdapterPosition());
        }
    }
}
