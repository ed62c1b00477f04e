/*
 * Lists strings upper-cased, one per row, in the same table cell layout the modified-words adapter
 * uses.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytetor.snapcheats.wwf.R;

import java.util.List;

public class DictionaryManagementSearchListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; positions index straight into it.
     */
    private List<String> mResults;

    public DictionaryManagementSearchListAdapter(Context context, List<String> results) {
        mContext = context;
        mResults = results;
    }

    //number of records
    @Override
    public int getCount() {
        return mResults.size();
    }

    //Current item
    @Override
    public Object getItem(int position) {
        return mResults.get(position);
    }

    //Current Row Id
    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change meaning after setResults.
        return position;
    }

    //return a label + text view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused; inflating happens only when none is offered.
        if(convertView == null) {
            //basic template for the cell
            convertView = inflater.inflate(R.layout.layout_dictionary_management_tableview_cell, parent, false);
        }

        TextView tableViewTV = convertView.findViewById(R.id.table_view_tv);
        // Upper-casing is for display only; getItem still returns the string as stored.
        tableViewTV.setText(mResults.get(position).toUpperCase());

        return convertView;
    }

    /**
     * getCount and getView read the new list the next time the list view asks the adapter.
     */
    public void setResults(List<String> newResults) {
        mResults = newResults;
    }
}
