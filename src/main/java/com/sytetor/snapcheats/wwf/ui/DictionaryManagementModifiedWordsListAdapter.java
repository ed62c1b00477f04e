/*
 * Lists strings upper-cased in a shared table cell layout, striking through each word that
 * CustomDictionaryManager reports as removed.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.CustomDictionaryManager;
import com.sytetor.snapcheats.wwf.R;

import java.util.List;

public class DictionaryManagementModifiedWordsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; positions index straight into it.
     */
    private List<String> mResults;

    public DictionaryManagementModifiedWordsListAdapter(Context context, List<String> results) {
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
        tableViewTV.setText(mResults.get(position).toUpperCase());

        // The lookup uses the word as stored, not the upper-cased display text.
        if (CustomDictionaryManager.getInstance(mContext).isWordRemoved(mResults.get(position))) {
            tableViewTV.setPaintFlags(tableViewTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Cleared explicitly because a recycled row may still carry the strike-through from a
            // removed word.
            tableViewTV.setPaintFlags(tableViewTV.getPaintFlags()&(~ Paint.STRIKE_THRU_TEXT_FLAG));
        }

        return convertView;
    }

    /**
     * getCount and getView read the new list the next time the list view asks the adapter.
     */
    public void setResults(List<String> newResults) {
        mResults = newResults;
    }
}
