/*
 * Binds the country records to rows that show a name and a "+"-prefixed dialing code, and passes
 * row clicks to a single listener. initialPositions holds the section start positions. The adapter
 * uses it only to hide the divider under the last row of each section, and the item decoration
 * draws the letter headers.
 */
package cn.valnetia.gamemaster.ui.countrycode;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

import java.util.ArrayList;
import java.util.Set;

public class CountryCodeAdapter extends RecyclerView.Adapter {

    private ArrayList<CountryCodeRecord> records;
    /**
     * This is the live key set of the activity's map, so it follows rebuilds of that map without
     * needing a new adapter.
     */
    private Set<Integer> initialPositions;
    private LayoutInflater inflater;
    private OnCountryClickListener listener;

    CountryCodeAdapter(LayoutInflater inflater,
                       ArrayList<CountryCodeRecord> records,
                       Set<Integer> initialPositions) {
        this.records = records;
        this.initialPositions = initialPositions;
        this.inflater = inflater;
    }

    public void setOnCountryClickListener(OnCountryClickListener listener) {
        this.listener = listener;
    }

    private CountryCodeRecord getRecord(int position) {
        return records.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater
                .inflate(R.layout.item_country_code_content, parent, false);

        return new CountryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CountryCodeRecord record = getRecord(position);
        if (holder instanceof CountryViewHolder) {
            CountryViewHolder vh = (CountryViewHolder) holder;
            vh.bind(record);
            // The divider is hidden when the next row opens a new section. With section starts {0,
            // 2, 3}, row 1 hides it because 2 is a start, while row 4 keeps it because 5 is not.
            vh.setDividerVisible(!initialPositions.contains(position + 1));
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /** 国家选项的 ViewHolder */
    private class CountryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, codeView;
        private View divider;

        CountryViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.list_item_country_name);
            codeView = (TextView) v.findViewById(R.id.list_item_country_code);
            divider = v.findViewById(R.id.item_divider);
        }

        void bind(final CountryCodeRecord record) {
            if (record == null) {
                return;
            }

            // 根据语言显示中文名或英文名
            if (record.isZhLanguage()) {
                nameView.setText(record.getChineseName());
            } else {
                nameView.setText(record.getEnglishName());
            }

            // The code is shown with a leading plus, so "44" appears as "+44".
            codeView.setText("+" + record.getCode());

            // A new click listener is set on each bind, so a recycled row reports the record it
            // shows now. The adapter's listener is read at click time, not at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                // 点击选项
                @Override
                public void onClick(View v) {
                    listener.onCountryClicked(record);
                }
            });
        }

        void setDividerVisible(boolean visible) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnCountryClickListener {
        void onCountryClicked(CountryCodeRecord record);
    }
}
