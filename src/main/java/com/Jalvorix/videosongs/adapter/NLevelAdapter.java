/*
 * Shows a tree of NLevelItem entries as a flat list in which a row is visible only when every
 * ancestor is expanded. Rows come out in the map's insertion order, so a child appears below its
 * parent only if it was inserted after it. toggle flips the expanded state of a visible row.
 * getFilter().filter() then recomputes the visible rows on a background thread and swaps them in
 * on the UI thread. Each row's view is supplied by the item itself, and getView only recolours it
 * and sets the plus or minus icon.
 */
package com.Jalvorix.videosongs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Jalvorix.videosongs.R;
import com.Jalvorix.videosongs.model.NLevelItem;
import com.Jalvorix.videosongs.model.NLevelListItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class NLevelAdapter extends BaseAdapter {

	/**
	 * The currently visible rows. Every position used by getView, getItem and toggle indexes this
	 * list, not the map.
	 */
	private List<NLevelListItem> filtered;
	private LinkedHashMap<String , NLevelItem> list;
    private Context context;


	public NLevelAdapter(LinkedHashMap<String , NLevelItem> list, Context context) {		
        this.list = list;
        // The first visible list is computed synchronously. filterItems does not read context, so
        // assigning it afterwards is harmless.
        this.filtered = filterItems();
        this.context = context;
	}

	private void setFiltered(ArrayList<NLevelListItem> filtered) {
		this.filtered = filtered;
	}

	@Override
	public int getCount() {
		return this.filtered.size();
	}

	@Override
	public NLevelListItem getItem(int position) {
		return this.filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is owned by the item, and convertView is ignored. The text view is tagged with
		// the position and the container with the category id, so listeners on these views can
		// recover both.
		View view = getItem(position).getView();
		ImageView imgExpand = (ImageView)view.findViewById(R.id.btnView);
		TextView textViewItem = (TextView)view.findViewById(R.id.textView);
		LinearLayout listItemContainer = (LinearLayout)view.findViewById(R.id.listItemContainer);
        textViewItem.setTag(position);
        listItemContainer.setTag(getItem(position).getCatID());
        // On API 23 and above, colours come from colour resources via Context.getColor. Older
        // versions parse string resources with Color.parseColor, so those strings must be valid
        // colour text such as "#RRGGBB".
        if (Build.VERSION.SDK_INT >= 23) {
            listItemContainer.setBackgroundColor(context.getColor(R.color.colorPrimaryDark));
            textViewItem.setTextColor(context.getColor(R.color.white));
        } else {
            listItemContainer.setBackgroundColor(Color.parseColor(context.getString(R.string.colorPrimaryDark)));
            textViewItem.setTextColor(Color.parseColor(context.getString(R.string.white)));
        }
		// An expanded row shows minus. A collapsed row shows plus whether or not it is selected.
		if(getItem(position).isExpanded())
		{
			imgExpand.setImageResource(R.mipmap.minus);
		}
		else
		{

			if(getItem(position).isSelected()) {
				imgExpand.setImageResource(R.mipmap.plus);
			} else {
				imgExpand.setImageResource(R.mipmap.plus);
			}
		}

		// Only a selected non-parent row is drawn inverted, with primary-dark text on white. Every
		// other row keeps white text on primary-dark.
		if(getItem(position).isSelected()) {
			if(getItem(position).isParent()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    listItemContainer.setBackgroundColor(context.getColor(R.color.colorPrimaryDark));
                    textViewItem.setTextColor(context.getColor(R.color.white));
                } else {
                    listItemContainer.setBackgroundColor(Color.parseColor(context.getString(R.string.colorPrimaryDark)));
                    textViewItem.setTextColor(Color.parseColor(context.getString(R.string.white)));
                }
			} else {

                if (Build.VERSION.SDK_INT >= 23) {
                    textViewItem.setTextColor(context.getColor(R.color.colorPrimaryDark));
                } else {
                    textViewItem.setTextColor(Color.parseColor(context.getString(R.string.colorPrimaryDark)));
                }
                listItemContainer.setBackgroundColor(Color.WHITE);

			}
		} else {
            if (Build.VERSION.SDK_INT >= 23) {
                listItemContainer.setBackgroundColor(context.getColor(R.color.colorPrimaryDark));
                textViewItem.setTextColor(context.getColor(R.color.white));
            } else {
                listItemContainer.setBackgroundColor(Color.parseColor(context.getString(R.string.colorPrimaryDark)));
                textViewItem.setTextColor(Color.parseColor(context.getString(R.string.white)));
            }
		}
		return view;
	}
	
	public NLevelFilter getFilter() {
		return new NLevelFilter();
	}

	public class NLevelFilter {

		public void filter() {
            new AsyncFilter().execute();

		}
		
		/**
		 * The visible list is built in doInBackground. onPostExecute runs on the UI thread, so the
		 * adapter's list is swapped and redrawn there. The cast holds because filterItems always
		 * builds an ArrayList.
		 */
		class AsyncFilter extends AsyncTask<Void, Void, ArrayList<NLevelListItem>> {

			@Override
			protected ArrayList<NLevelListItem> doInBackground(Void... params) {				
				return (ArrayList<NLevelListItem>) filterItems();
			}

			@Override
			protected void onPostExecute(ArrayList<NLevelListItem> result) {	
				setFiltered(result);
				NLevelAdapter.this.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * A root item is always kept. For any other item the loop climbs its ancestors and continues
	 * only while each one is expanded, and the item is added once the climb passes the root. For C
	 * under B under A with A expanded and B collapsed, the climb stops at B and C is hidden. If B
	 * is also expanded, it climbs through A to null and C is added.
	 */
	private List<NLevelListItem> filterItems() {

		List<NLevelListItem> tempfiltered = new ArrayList<NLevelListItem>();
		for (String key : list.keySet()) {
			NLevelListItem item = list.get(key);
			NLevelListItem parent;
			if(item.getParent() == null) {
				tempfiltered.add(item);
				continue;
			}
			parent = item;
			do {
				parent = parent.getParent();
				if(parent == null) {
					tempfiltered.add(item);
					break;
				}
			} while(parent.isExpanded());
		}
		return tempfiltered;
	}

	/**
	 * pos indexes the visible rows. This only flips the item's state, so filter must be run
	 * afterwards for the list to change.
	 */
	public void toggle(int pos) {
		filtered.get(pos).toggle();
	}
	
}
