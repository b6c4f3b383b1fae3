/*
 * Lists the error codes that are active right now, one row per code. Each row shows the error,
 * type and solution texts from the JSON error table, keyed by the code's string form. The adapter
 * keeps no data of its own. Both getItemCount and onBindViewHolder read ErrorNotifier's shared
 * lists each time they run, and onResume calls notifyDataSetChanged so that codes raised while the
 * screen was hidden appear. Only the first row shows the header view.
 */
package it.obridex.ROJPCSW1.ui;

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

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.RojApplication;
import it.obridex.ROJPCSW1.errors.ErrorNotifier;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorsActivity extends AppCompatActivity {

    private RecyclerView errorsList;
    private ErrorsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errors);

        errorsList = findViewById(R.id.errors_list);

        // The action bar can be null when the theme provides none, so the title and the up arrow
        // are set only when one exists.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setTitle(R.string.errors_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        errorsList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ErrorsAdapter();
        errorsList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. It is handled like the back
        // button and consumed by returning true.
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter reads ErrorNotifier directly, so this refresh is the only point where rows
        // change while the activity is shown.
        adapter.notifyDataSetChanged();

    }

    class ErrorsAdapter extends RecyclerView.Adapter<ErrorViewHolder> {

        @Override
        public void onBindViewHolder(ErrorViewHolder holder, int position) {
            // A recycled row must not keep another error's text when this code's entry is missing.
            holder.errorText.setText(null);
            holder.typeText.setText(null);
            holder.solutionText.setText(null);
            try {
               // The code is turned into a JSON key with String.valueOf, so code -4 becomes "-4".
               // getJSONObject throws JSONException when the table has no such key.
               String key = String.valueOf(ErrorNotifier.getActiveCodes().get(position));
                JSONObject errorInfo = ErrorNotifier.getErrorTable().getJSONObject(key);

                holder.errorText.setText(errorInfo.getString("error"));
                holder.typeText.setText(errorInfo.getString("type"));

                // For code -4 the solution text is a format template that receives the current
                // maximum speed with one decimal, e.g. 3.14 becomes "3.1". The decimal separator
                // follows the default locale.
                if (key.equals("-4")) {
                    String solution = errorInfo.getString("solution");
                    // maxSpeedKmh comes from the shared API client's current speed status, so the
                    // text reflects the value at bind time.
                    String value = String.format(Locale.getDefault(), "%.1f", RojApplication.getApiClient().getSpeedStatus().maxSpeedKmh);
                    holder.solutionText.setText(String.format(Locale.getDefault(), solution, value));
                } else
                    holder.solutionText.setText(errorInfo.getString("solution"));

                // Visibility is set in both branches because a recycled holder could otherwise
                // keep the header from an earlier first row.
                if (position == 0)
                    holder.header.setVisibility(View.VISIBLE);
                else
                    holder.header.setVisibility(View.GONE);
            } catch (JSONException jsonException) {
            }
        }

        @Override
        public int getItemCount() {
            return ErrorNotifier.getActiveCodes().size();
        }

        @Override
        public ErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params and leaves attaching to RecyclerView.
            View errorItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_error_item, parent, false);
            return new ErrorViewHolder(errorItem);
        }
    }

    /**
     * Looks up the header and the three text views once per inflated row, so binding only sets
     * their contents.
     */
    class ErrorViewHolder extends RecyclerView.ViewHolder {

        View header;
        TextView errorText, typeText, solutionText;

        public ErrorViewHolder(View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.error_item_header);

            errorText = itemView.findViewById(R.id.error_item_error);
            typeText = itemView.findViewById(R.id.error_item_type);
            solutionText = itemView.findViewById(R.id.error_item_solution);
        }
    }
}
