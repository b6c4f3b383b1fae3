/*
 * Shows every saved DoseSettings record from Realm in a RecyclerView, newest first, and passes row
 * taps on to an OnSelectListener. The constructor runs the query once. The RealmResults it gets
 * back is a live Realm view, so getItemCount and onBindViewHolder see later changes, such as
 * deletions, once the owner calls notifyDataSetChanged. Each holder gets the shared
 * viewHolderListener, which maps a tapped position back to its DoseSettings and calls the outer
 * listener with it.
 */
package it.obridex.ROJPCSW1.ui.configurationset.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import it.obridex.FertiSystem.R;
import it.obridex.ROJPCSW1.machine.FormatUtils;
import it.obridex.ROJPCSW1.ui.profile.DoseSettings;

import org.json.JSONObject;

public class ConfigurationSetAdapter extends RecyclerView.Adapter<ConfigurationSetViewHolder> {

    /**
     * Receives the Realm-managed record, not a copy, so it is only valid while the adapter's Realm
     * stays open.
     */
    interface OnSelectListener {
        void onSelected(DoseSettings settings);
    }

    /**
     * Sorted by the "date" field in descending order, so position 0 is the most recent set.
     */
    private RealmResults<DoseSettings> items;
    private Realm realm;
    private OnSelectListener listener;
    /**
     * Format descriptors handed to FormatUtils.formatFromJson for the capacity and density cells
     * of every row.
     */
    private JSONObject capacityFormat;
    private JSONObject densityFormat;

    /**
     * Runs the query right away, so items is set before the RecyclerView first asks for a count.
     */
    ConfigurationSetAdapter(Realm realm, JSONObject capacityFormat, JSONObject densityFormat) {
        this.realm = realm;
        this.capacityFormat = capacityFormat;
        this.densityFormat = densityFormat;
        loadItems();
    }

    private void loadItems() {
        RealmQuery<DoseSettings> query = realm.where(DoseSettings.class);
        query.sort("date", Sort.DESCENDING);
        this.items = query.findAll();
    }

    /**
     * A single instance is shared by all holders. Taps are ignored while no OnSelectListener is
     * set or when the record at that position is null.
     */
    private ConfigurationSetViewHolder.OnItemClickListener viewHolderListener = position -> {
        if (listener == null) return;
        DoseSettings selected = items.get(position);
        if (selected == null) return;
        listener.onSelected(selected);
    };

    @Override public ConfigurationSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.layout_configuration_set_item, parent, false);
        return new ConfigurationSetViewHolder(view, viewHolderListener);
    }

    @Override public void onBindViewHolder(ConfigurationSetViewHolder holder, int position) {
        DoseSettings item = items.get(position);
        Context context = holder.itemView.getContext();
        // Visibility is set on every bind because holders are recycled; a holder that showed the
        // header at position 0 must hide it when reused for position 3.
        int headerVisibility = headerVisibility(position);
        holder.headerLayout.setVisibility(headerVisibility);
        String productName = item.getName();
        holder.productTextView.setText(productName);
        String date = FormatUtils.formatDateTime(context, item.getDate());
        holder.dateTextView.setText(date);
        // Capacity and density are shown through the format objects taken from the sdo list, while
        // the dialog uses the full field formatting.
        String capacity = FormatUtils.formatFromJson(item.getCapacity(), capacityFormat);
        holder.capacityTextView.setText(capacity);
        String density = FormatUtils.formatFromJson(item.getDensity(), densityFormat);
        holder.densityTextView.setText(density);
    }

    private int headerVisibility(int position) {
        return position == 0 ? View.VISIBLE : View.GONE;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * Can be called after construction; taps made before it is called do nothing.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
