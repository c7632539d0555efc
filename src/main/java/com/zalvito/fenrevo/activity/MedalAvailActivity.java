/*
 * Lists the medals a user has not earned, five per row, from the name-to-text map MedalActivity
 * sends under "availmap". onCreate reads that map and calls initViews, which sets the title, hides
 * the navbar button and badge, and calls loadMedals. loadMedals turns each map entry into a
 * MedalDTO whose name is the key and whose description is the value. refreshRows then packs those
 * DTOs into five-slot arrays for MedalAvailRowAdapter, and each bound slot shows the description
 * text with the drawable named by the key.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.MedalDTO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MedalAvailActivity extends DataDroidNoTitleActivity {

	
	/**
	 * One DTO per map entry, in the HashMap's iteration order, which follows no set sequence.
	 */
	MedalDTO[] medals;
	
	MedalAvailRowAdapter adapter;
	ListView medalList;
	private TextView titleView;
	private TextView countView;
	private TextView badgeView;
	private FenreVoApplication app;
	private LayoutInflater inflater;
	private Resources resources;
	
	/**
	 * Set in onCreate from the Intent; loadMedals and refreshRows both use its size, so it must
	 * not change between those calls.
	 */
	public  HashMap<String, String> availableMap;

	/**
	 * mcount is the map size, which equals medals.length because loadMedals fills every slot.
	 */
	private void refreshRows() {
		int mcount = availableMap.size();
		countView.setText("Still Available: "+mcount);

        // Auto-notify is off so the rebuild redraws only once, at the notifyDataSetChanged below.
        adapter.setNotifyOnChange(false);
        adapter.clear();

        // group the medals into rows of five
        MedalDTO[] row = new MedalDTO[5];
        int position = 0;
        
        for (int i = 0; i < mcount; i++) {
        	// Example: 7 medals make one full row from indexes 0-4 and a second row holding 5 and
        	// 6, with three null slots.
        	row[position] = medals[i];
            if ((++position) >= 5) {
                adapter.add(row);
                // A new array each time, because the adapter still holds the previous one as a
                // row.
                row = new MedalDTO[5];
                position = 0;
            }
        }
        //add the last, partly filled row
        if ((position<5) && position >0) {
            adapter.add(row);
        }
        
        adapter.notifyDataSetChanged();
        
        int odd = (mcount % 5);
        int full = (mcount/5);
	}
	
	
	public void loadMedals() {
		// Every entry fills a slot, so unlike the earned list no slot is left null.
		medals = new MedalDTO[availableMap.size()];
    	int count = 0;
		Iterator<Map.Entry<String, String>> it = availableMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
			String key = pairs.getKey();
			String val = pairs.getValue();
			MedalDTO dto = new MedalDTO();
			dto.setName(key);
			dto.setDesc(val);
			medals[count] = dto;
			count++;
		}
		if ((medals != null) && (medals.length > 0 )) {
			refreshRows();
		}
	}

	
	/**
	 * Runs from onCreate once availableMap, app and inflater are set; loadMedals at the end needs
	 * the adapter and count view created here.
	 */
	protected void initViews(Bundle savedInstanceState) {
		
		medalList = (ListView) findViewById(android.R.id.list);
		adapter = new MedalAvailRowAdapter(this);
		medalList.setAdapter(adapter);
		
		titleView = (TextView)findViewById(R.id.medal_title);
		titleView.setTypeface(app.fontGrobold);
		titleView.setText(R.string.medal_avail);
		navbarImage = (ImageView)findViewById(R.id.right_button);
		// The navbar button and badge from the shared medal_activity layout have no use on this
		// screen, so both are hidden.
		navbarImage.setVisibility(View.GONE);
		countView = (TextView)findViewById(R.id.medal_count);
		countView.setTypeface(app.fontGrobold);
		badgeView = (TextView)findViewById(R.id.medals_badge);
		badgeView.setVisibility(View.GONE);

		loadMedals();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medal_activity);
		app = (FenreVoApplication)getApplication();
		
        Bundle extras = getIntent().getExtras();
        // Expects the launching Intent to carry extras with a HashMap<String, String> under
        // "availmap", as openAvailable in MedalActivity supplies.
        availableMap	= (HashMap<String, String>) extras.get("availmap");
		Handler mHandler = new Handler();
        inflater = getLayoutInflater();
		resources = getResources();
		initViews(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Caches the views of the five slots in one medal_item row so each row view looks them up only
	 * once.
	 */
	class MedalAvailRowHolder {

		private TextView scoreText1;
		private ImageView piggyImage1;
		private View medalSlot1;
		
		private TextView scoreText2;
		private ImageView piggyImage2;
		private View medalSlot2;
		
		private TextView scoreText3;
		private ImageView piggyImage3;
		private View medalSlot3;
		
		private TextView scoreText4;
		private ImageView piggyImage4;
		private View medalSlot4;
		
		private TextView scoreText5;
		private ImageView piggyImage5;
		private View medalSlot5;

		public MedalAvailRowHolder(View row) {

			scoreText1 = (TextView) row.findViewById(R.id.medal_score_1);
			scoreText1.setTypeface(app.fontGrobold);
			piggyImage1 = (ImageView) row.findViewById(R.id.medal_pigged_1);
			medalSlot1 = (View) row.findViewById(R.id.medal_1);
			
			scoreText2 = (TextView) row.findViewById(R.id.medal_score_2);
			scoreText2.setTypeface(app.fontGrobold);
			piggyImage2 = (ImageView) row.findViewById(R.id.medal_pigged_2);
			medalSlot2 = (View) row.findViewById(R.id.medal_2);
			
			scoreText3 = (TextView) row.findViewById(R.id.medal_score_3);
			scoreText3.setTypeface(app.fontGrobold);
			piggyImage3 = (ImageView) row.findViewById(R.id.medal_pigged_3);
			medalSlot3 = (View) row.findViewById(R.id.medal_3);
			
			scoreText4 = (TextView) row.findViewById(R.id.medal_score_4);
			scoreText4.setTypeface(app.fontGrobold);
			piggyImage4 = (ImageView) row.findViewById(R.id.medal_pigged_4);
			medalSlot4 = (View) row.findViewById(R.id.medal_4);
			
			scoreText5 = (TextView) row.findViewById(R.id.medal_score_5);
			scoreText5.setTypeface(app.fontGrobold);
			piggyImage5 = (ImageView) row.findViewById(R.id.medal_pigged_5);
			medalSlot5 = (View) row.findViewById(R.id.medal_5);			
		}

		/**
		 * Takes a five-element row; null entries become INVISIBLE so filled slots keep their
		 * columns.
		 */
		public void bindRow(MedalDTO[] rowData) {
			MedalDTO dto1 = rowData[0];
			MedalDTO dto2 = rowData[1];
			MedalDTO dto3 = rowData[2];
			MedalDTO dto4 = rowData[3];
			MedalDTO dto5 = rowData[4];
			
			if (dto1 != null) {
				medalSlot1.setVisibility(View.VISIBLE);
				scoreText1.setText(dto1.getDesc());
				int id = resources.getIdentifier(dto1.getName(), "drawable", app.getPackageName());
				piggyImage1.setVisibility(View.VISIBLE);
                // An unmatched name gives id 0 and getDrawable throws; the catch leaves the image
                // unchanged.
                try {
                    piggyImage1.setImageDrawable(getResources().getDrawable(id));
                } catch (Exception e) {
                }
			}
			else {
				medalSlot1.setVisibility(View.INVISIBLE);
			}
			
			if (dto2 != null) {
				medalSlot2.setVisibility(View.VISIBLE);
				scoreText2.setText(dto2.getDesc());
				int id = resources.getIdentifier(dto2.getName(), "drawable", app.getPackageName());
				piggyImage2.setVisibility(View.VISIBLE);
                try {
                    piggyImage2.setImageDrawable(getResources().getDrawable(id));
                } catch (Exception e) {
                }
			}
			else {
				medalSlot2.setVisibility(View.INVISIBLE);
			}
			
			if (dto3 != null) {
				medalSlot3.setVisibility(View.VISIBLE);
				scoreText3.setText(dto3.getDesc());
				int id = resources.getIdentifier(dto3.getName(), "drawable", app.getPackageName());
				piggyImage3.setVisibility(View.VISIBLE);
                try {
                    piggyImage3.setImageDrawable(getResources().getDrawable(id));
                } catch (Exception e) {
                }
			}
			else {
				medalSlot3.setVisibility(View.INVISIBLE);
			}
			
			if (dto4 != null) {
				medalSlot4.setVisibility(View.VISIBLE);
				scoreText4.setText(dto4.getDesc());
				int id = resources.getIdentifier(dto4.getName(), "drawable", app.getPackageName());
				piggyImage4.setVisibility(View.VISIBLE);
                try {
                    piggyImage4.setImageDrawable(getResources().getDrawable(id));
                } catch (Exception e) {
                }
			}
			else {
				medalSlot4.setVisibility(View.INVISIBLE);
			}
			
			if (dto5 != null) {
				medalSlot5.setVisibility(View.VISIBLE);
				scoreText5.setText(dto5.getDesc());
				int id = resources.getIdentifier(dto5.getName(), "drawable", app.getPackageName());
				piggyImage5.setVisibility(View.VISIBLE);
                try {
                    piggyImage5.setImageDrawable(getResources().getDrawable(id));
                } catch (Exception e) {
                }
			}
			else {
				medalSlot5.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Items are the five-slot row arrays built by refreshRows.
	 */
	class MedalAvailRowAdapter extends ArrayAdapter<MedalDTO[]> {


		public MedalAvailRowAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MedalAvailRowHolder holder = null;

			// New views get a holder stored in their tag; recycled views reuse the holder they
			// carry.
			if (convertView == null) {
                convertView = inflater.inflate(R.layout.medal_item, null);
				holder = new MedalAvailRowHolder(convertView);
				convertView.setTag(holder);
			} 
			else {				
				holder = (MedalAvailRowHolder) convertView.getTag();
			}

			holder.bindRow((MedalDTO[]) getItem(position));
			return convertView;
		}
	}
}
