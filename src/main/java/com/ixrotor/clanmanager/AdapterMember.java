/*
 * Binds the clan's Member list to item_clan_member rows, showing rank, name, role, trophies and
 * activity. ActivityClan fills and sorts this same list, so row numbers follow the current order.
 * The rank label gets a rounded background in the color readJSON assigned from the member's last
 * time.
 */
package com.ixrotor.clanmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import custom.CustomTextView;

import java.util.ArrayList;

public class AdapterMember extends BaseAdapter {
    private Context mContext;
    private ArrayList<Member> listMember;
    
    private MyListener myListener;

    public AdapterMember(Context c, ArrayList<Member> listMember, MyListener myListener) {
        mContext = c;
        this.listMember = listMember;
        
        this.myListener = myListener;
    }
 
    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	View row;
    	if (convertView == null) {
    		// create a new view of my layout and inflate it in the row
    		row = mInflater.inflate(R.layout.item_clan_member, null);
        }
    	else
    		row = convertView;

    	// Rows are numbered from the list index, starting at 1, not from Member's position, so
    	// they renumber after each sort.
    	Member item = listMember.get(position);
    	
    	((CustomTextView)row.findViewById(R.id.tv_member_postion)).setText("" + (position + 1));
       	((CustomTextView)row.findViewById(R.id.tv_member_name)).setText(item.getName());
       	((CustomTextView)row.findViewById(R.id.tv_member_role)).setText(item.getRole());
       	((CustomTextView)row.findViewById(R.id.tv_member_trophy)).setText("" + item.getTrophies());
       	((CustomTextView)row.findViewById(R.id.tv_member_active)).setText("" + item.getActive());

       	
		// getting dp value
		int radius = (int) (mContext.getResources().getDisplayMetrics().density * 5 + 0.5f);
		
		// rect
       	GradientDrawable rect = new GradientDrawable();
       	// The radius is 5 dp in pixels, rounded: at density 2.0, 5 × 2.0 + 0.5 = 10.5, which the
       	// cast makes 10.
       	rect.setCornerRadius(radius);

       	CustomTextView positionView = row.findViewById(R.id.tv_member_postion);
       	// A new drawable is made for each bind, so a recycled row never keeps another member's
       	// color.
       	rect.setColor(item.getColor());
       	positionView.setBackgroundDrawable(rect);
 
        return row;
    }
 
    @Override
    public int getCount() {
        return listMember.size();
    }
 
    /**
     * Returns null, and getItemId returns 0; the adapter is read by position only.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public interface MyListener {
		public void clickItem(int pos);
	}
}
