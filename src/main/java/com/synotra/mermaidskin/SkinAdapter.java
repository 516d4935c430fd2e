/*
 * Supplies rows for the main list from skin data that SkinRepository parses from the data.xml
 * asset, showing either every skin or only those whose "fav"+index preference is true, as chosen
 * at construction. Favourite flags are keyed by a skin's index in the full name list, so every row
 * position is mapped back through positionOf before a flag is read or written. getView binds each
 * row and attaches three listeners: two toggle the flag and notify the adapter, and one passes a
 * preview intent to MainActivity.showAdThenStart. getFilter swaps the displayed lists for those of
 * the newest published query.
 */
package com.synotra.mermaidskin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SkinAdapter extends BaseAdapter implements Filterable{

	private MainActivity activity;
	/**
	 * ids, displayNames, thumbs and skins are parallel lists in which index i of each describes
	 * one skin; the fav lists hold the favourite subset in the same order, and allNames keeps the
	 * full name list for positionOf even after filtering replaces displayNames.
	 */
	private ArrayList<String> ids, displayNames, thumbs, skins, allNames, favSkins,
	favIds, favDisplayNames, favThumbs;
	private boolean proUnlocked, favoritesMode;
	SharedPreferences prefs;
	SkinRepository defaultData;
	SkinRepository proData;
	/**
	 * Lets the inner Filter and listener classes call notifyDataSetChanged on this adapter.
	 */
	SkinAdapter self = this;
	/**
	 * Overwritten by every getFilter call; publishResults compares itself to this field.
	 */
	Filter filter;

	/**
	 * Caches a row's child views in its tag so that rebinding a recycled row needs no further
	 * lookups.
	 */
	static class ViewHolder {
	    ImageView thumbView, lockView, favView;
	    TextView nameView;
    }

	/**
	 * This function returns the position of the skin with 'name' name in the scenes XML
	 * @return the position, or 0 if no skin has that name
	 */
	private int positionOf (String name) {
		// Linear scan where the first match wins, so duplicate names share one index: with names
		// [A, B, A], both A rows map to 0, as does a name that is absent, all using the key fav0.
		for (int i = 0; i < allNames.size() ; i++) {
			if(allNames.get(i).equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Adapter for MainActivity ListView. This class can hold different adapter depending on
	 * whether the favorites mode is enabled or not.
	 *
	 * @param activity The activity in which the adapter is defined
	 * @param _favoritesMode Whether to show all the scene ("false") or only
	 * the favorites ("true")
	 */
	public SkinAdapter(MainActivity activity, boolean _favoritesMode) {
		favoritesMode = _favoritesMode;
		this.activity = activity;
		favIds = new ArrayList<>();
		favDisplayNames = new ArrayList<>();
		favThumbs = new ArrayList<>();
		favSkins = new ArrayList<>();
		favDisplayNames.clear();
		favThumbs.clear();
		favSkins.clear();

		//Parsing data
		defaultData = new SkinRepository(activity.getBaseContext());
		proData = new SkinRepository(activity);

		ids = defaultData.getIds();
		displayNames = defaultData.getNames();
		thumbs = defaultData.getThumbs();
		skins = defaultData.getSkins();
		allNames = proData.getNames();

		//Loading favs
		prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		// Favourites are found by testing key "fav"+i for every index i; with fav2 true and all
		// other keys false, each fav list gets exactly skin 2's entry.
		for(int i = 0; i < displayNames.size(); i++) {
			prefs.edit().putBoolean("fav" + i, prefs.getBoolean("fav" + i, Boolean.FALSE));
			if(prefs.getBoolean("fav" + i, false)) {
				favIds.add(ids.get(i));
				favDisplayNames.add(displayNames.get(i));
				favThumbs.add(thumbs.get(i));
				favSkins.add(skins.get(i));
			}
		}

		//Is pro?
		prefs.edit().putBoolean("pro", prefs.getBoolean("pro", false));
		// Kept for the adapter, though getView reads the key again on every bind.
		proUnlocked = prefs.getBoolean("pro", false);
		prefs.edit().commit();
	}

	@Override
	public int getCount() {
		// The row count follows the mode, and after a published filter it is the filtered size,
		// because displayNames has been replaced.
		return favoritesMode ? favDisplayNames.size() : displayNames.size();
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new Filter whose result lists are its own fields, so overlapping
		// queries do not write into each other's lists.
		filter = new Filter () {
			ArrayList<String> filterNames, filterThumbs, filterSkins;

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				ArrayList<String> tempList= new ArrayList<>();

				filterNames = new ArrayList<>();
				filterSkins = new ArrayList<>();
				filterThumbs = new ArrayList<>();

				//Constraint is the search string
			    constraint = constraint.toString().toLowerCase();
			    // Runs on the filter's worker thread and parses data.xml again, so matches come
			    // from the full data rather than from lists an earlier filter already narrowed.
			    SkinRepository repo = new SkinRepository(activity);

			    for(int i = 0; i < repo.getNames().size(); i++) {
			    	String thisName = repo.getNames().get(i);
			    	if(thisName.toLowerCase().startsWith(constraint.toString())) {
			    		// Only all-skins mode collects matches; in favourites mode the published
			    		// lists are empty, but those rows draw from the fav lists, so they are
			    		// unchanged.
			    		if(!favoritesMode) {
				    		filterNames.add(thisName);
				    		filterThumbs.add(repo.getThumbs().get(i));
				    		filterSkins.add(repo.getSkins().get(i));
			    		}
			    	}
			    }

			    filterResults.count = tempList.size();
			    filterResults.values= tempList;

				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter delivers this on the UI thread. Afterwards row positions index the
				// filtered lists, while fav keys still come from positionOf. Each call makes a filter
				// with its own worker, so only the newest one publishes; a late older query is dropped.
				if (filter != this) return;
				displayNames = filterNames;
				thumbs = filterThumbs;
				skins = filterSkins;
				self.notifyDataSetChanged();
			}
	    };

	   return filter;
	}

	@Override
	public Object getItem(int position) {
		return favoritesMode ? favDisplayNames.get(position) : displayNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// in its tag is reused.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.grid_single, parent, false);

			holder = new ViewHolder();
			holder.thumbView = convertView.findViewById(R.id.listImage);
			holder.nameView = convertView.findViewById(R.id.listText);
			holder.favView = convertView.findViewById(R.id.fav);
			holder.lockView = convertView.findViewById(R.id.lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		if (favoritesMode) {
			// Thumb values are drawable names without an extension, looked up as resource ids at
			// bind time, then scaled and center-cropped to 100 by 100.
			Picasso.with(activity)
		    	.load(activity.getResources().getIdentifier(favThumbs.get(position), "drawable", activity.getPackageName()))
		    	.resize(100, 100)
		    	.centerCrop()
		    	.into(holder.thumbView);
			holder.nameView.setText(favDisplayNames.get(position));
		} else {
			Picasso.with(activity)
		    	.load(activity.getResources().getIdentifier(thumbs.get(position), "drawable", activity.getPackageName()))
		    	.resize(100, 100)
		    	.centerCrop()
		    	.into(holder.thumbView);
			holder.nameView.setText(displayNames.get(position));
		}
		// Read from preferences on every bind rather than taken from the value stored at
		// construction.
		proUnlocked = prefs.getBoolean("pro", false);

		if(favoritesMode) {
			if (prefs.getBoolean("fav" + this.positionOf(favDisplayNames.get(position)), false)) {
				holder.favView.setImageResource(R.drawable.fav);
			} else {
				holder.favView.setImageResource(R.drawable.fav_un);
			}
			// A lock appears only in favourites mode, on a non-pro install, for skins whose
			// full-list index is 40 or higher: index 39 stays unlocked while index 40 is locked.
			if (!proUnlocked && !(positionOf(favDisplayNames.get(position)) < 40)) {
				holder.lockView.setVisibility(View.VISIBLE);
			} else {
				holder.lockView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (prefs.getBoolean("fav" + this.positionOf(displayNames.get(position)), false)) {
				holder.favView.setImageResource(R.drawable.fav);
			} else {
				holder.favView.setImageResource(R.drawable.fav_un);
			}
			// The all-skins list never shows the lock.
			holder.lockView.setVisibility(View.INVISIBLE);
		}

		// Listeners are created anew on every bind with the row's current position, so a recycled
		// view acts on the row it now shows.
		holder.favView.setOnClickListener(new FavoriteClickListener(position));
		convertView.setOnClickListener(new ItemClickListener(position));
		convertView.setOnLongClickListener(new FavoriteLongClickListener(position));

		return convertView;
	}

	/**
	 * Turns the row position into a full-list index with positionOf, flips that "fav"+index key
	 * and commits it, then redraws this adapter and the grid. The fav lists are not rebuilt, so
	 * favourites mode keeps its rows until MainActivity creates a new adapter.
	 */
	private class FavoriteClickListener implements View.OnClickListener {
        int position;

        public FavoriteClickListener(int position) {
            this.position = position;
        }

        @Override
		public void onClick(View v) {
			if (favoritesMode) {
				this.position = positionOf(favDisplayNames.get(this.position));
			} else {
				this.position = positionOf(displayNames.get(this.position));
			}

			if (prefs.getBoolean("fav" + this.position, false)) {
				prefs.edit().putBoolean("fav" + this.position, false).commit();
			} else {
				prefs.edit().putBoolean("fav" + this.position, true).commit();
			}
			self.notifyDataSetChanged();
			activity.refreshGrid();
	  	   }
    }

	/**
	 * Performs the same toggle as the tap listener without calling refreshGrid; returning true
	 * consumes the long press, so no click follows it.
	 */
	private class FavoriteLongClickListener implements View.OnLongClickListener {
        int position;

        public FavoriteLongClickListener(int position) {
            this.position = position;
        }

        @Override
		public boolean onLongClick(View v) {
			if (favoritesMode) {
				this.position = positionOf(favDisplayNames.get(this.position));
			} else {
				this.position = positionOf(displayNames.get(this.position));
			}

			if (prefs.getBoolean("fav" + this.position, false)) {
				prefs.edit().putBoolean("fav" + this.position, false).commit();
			} else {
				prefs.edit().putBoolean("fav" + this.position, true).commit();
			}
			self.notifyDataSetChanged();
			return true;
	  	   }
    }

	/**
	 * Fills an intent for PreView with the tapped row's name, thumb and skin, plus under "pos" the
	 * full-list index that also keys its favourite flag.
	 */
	private class ItemClickListener implements View.OnClickListener {
        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, PreView.class);
			if (favoritesMode) {
				intent.putExtra("name", favDisplayNames.get(this.position));
				intent.putExtra("pos", positionOf(favDisplayNames.get(this.position)));
				intent.putExtra("thumb", favThumbs.get(this.position));
				intent.putExtra("skin", favSkins.get(this.position));
			} else {
				intent.putExtra("name", displayNames.get(this.position));
				intent.putExtra("pos", positionOf(displayNames.get(this.position)));
				intent.putExtra("thumb", thumbs.get(this.position));
				intent.putExtra("skin", skins.get(this.position));
			}

			// The activity decides whether an interstitial runs before PreView starts.
			activity.showAdThenStart(intent);
        }
    }
}
