/*
 * Holds the views of one configuration set row and turns a tap on the row into a position
 * callback. ButterKnife.bind in the constructor fills the view fields and wires the row's click to
 * onClick.
 */
package it.obridex.ROJPCSW1.ui.configurationset.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ConfigurationSetViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout headerLayout;
    TextView dateTextView;
    TextView productTextView;
    TextView capacityTextView;
    TextView densityTextView;

    private OnItemClickListener clickListener;

    interface OnItemClickListener {
        void onItemClick(int position);
    }

    ConfigurationSetViewHolder(View itemView, OnItemClickListener clickListener) {
        super(itemView);
        // Stored before binding, so it is already set when the row's click handler is attached.
        this.clickListener = clickListener;
        ButterKnife.bind(this, itemView);
    }

    /**
     * getAdapterPosition gives the row's current adapter position, which can differ from the
     * position it had at bind time once the data changes.
     */
    public void onClick() {
        int adapterPosition = getAdapterPosition();
        clickListener.onItemClick(adapterPosition);
    }
}
