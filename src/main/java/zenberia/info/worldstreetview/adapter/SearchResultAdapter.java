/*
 * Feeds a list view from a list of SearchResult, one row per item, each row showing
 * "[city]address". getCount and getItem treat a null list as empty. getView reuses recycled rows
 * through a ViewHolder stored in each row's tag, so the label lookup by id runs only when a row is
 * first inflated.
 */
package zenberia.info.worldstreetview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zenberia.info.worldstreetview.R;
import zenberia.info.worldstreetview.model.SearchResult;

public class SearchResultAdapter extends BaseAdapter {
    private List<SearchResult> items;
    /**
     * Holds only the holder of the row handled last. Each getView call replaces it before use.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;

    public SearchResultAdapter(Context context, List<SearchResult> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item, null);
            holder.label = convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
            Log.d("SearchView", "convertView == null");
        } else {
            Log.d("SearchView", "convertView != null");
            holder = (ViewHolder)convertView.getTag();
        }

        SearchResult result = items.get(position);
        // A null city or address prints as "null", e.g. "[null]Main St".
        String text = "[" + result.getCity() + "]" + result.getAddress();
        holder.label.setText(text);
        return convertView;
    }

    static class ViewHolder {
        private TextView label;
    }
}
