/*
 * Binds the clan history list, entries of {tag, name, time} string arrays, to item_list_history
 * rows. ActivityMain shares this list, edits it and calls notifyDataSetChanged. Row taps and
 * remove-button taps go to the listener with the row's position, and the listener decides what to
 * do.
 */
package com.ixrotor.clanmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import custom.CustomTextView;

import java.util.ArrayList;

public class AdapterMain extends BaseAdapter {
    private Context mContext;
    private ArrayList<String[]> listHistory;
    
    private MyListener myListener;

    public AdapterMain(Context c, ArrayList<String[]> listHistory, MyListener myListener) {
        mContext = c;
        this.listHistory = listHistory;
        
        this.myListener = myListener;
    }
 
    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	View row;
    	// Recycled rows are reused; their listeners are replaced below, so a reused row reports
    	// its new position.
    	if (convertView == null) {
    		// create a new view of my layout and inflate it in the row
    		row = mInflater.inflate(R.layout.item_list_history, null);
        }
    	else
    		row = convertView;

    	CustomTextView tag = row.findViewById(R.id.list_history_tag);
    	CustomTextView name = row.findViewById(R.id.list_history_name);
        CustomTextView time = row.findViewById(R.id.list_history_time);

    	String[] text = listHistory.get(position);

    	// Tags are stored without '#', so it is added back only for display.
    	tag.setText("#" + text[0]);
        name.setText(text[1]);
        time.setText(text[2]);
		row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				myListener.clickItem(position);
			}
		});
		
		row.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
                myListener.removeItem(position);
			}
		});

 
        return row;
    }
 
    @Override
    public int getCount() {
    	Log.v("size", ""+listHistory.size());
        return listHistory.size();
    }
 
    /**
     * Returns null, and getItemId returns 0, so callers identify entries by position only.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Implemented by ActivityMain: clickItem opens an entry and removeItem asks before deleting
     * it.
     */
    public interface MyListener {
		public void clickItem(int pos);
        public void removeItem(int pos);
	}
}
