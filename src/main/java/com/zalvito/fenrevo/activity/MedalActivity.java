/*
 * Shows the medals a user has earned in a grid of five per list row, and lets that user open a
 * screen of medals not yet earned. onCreate builds two name maps with DiceUtils and calls
 * initViews, which wires the views, reads the medal names and user id from the launching Intent,
 * then calls loadMedals. loadMedals turns each name into a MedalDTO and removes it from
 * availableMedals, so that map ends up holding only unearned medals. refreshRows then packs the
 * DTOs into five-slot arrays for MedalRowAdapter, and tapping the right navbar button sends the
 * remaining map to MedalAvailActivity.
 */
package com.zalvito.fenrevo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dice.helpers.DiceUtils;

import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.dto.MedalDTO;

import java.util.ArrayList;
import java.util.HashMap;

public class MedalActivity extends DataDroidNoTitleActivity implements
		View.OnClickListener {

	
	/**
	 * Earned medals in the Intent's order; built by loadMedals and left null when the Intent
	 * carried no list.
	 */
	MedalDTO[] medals;
	
	MedalRowAdapter adapter;
	ListView medalList;
	private TextView titleView;
	private TextView countView;
	private TextView badgeView;
	private FenreVoApplication app;
	private LayoutInflater inflater;
	private Resources resources;
	
	/**
	 * Lookup table passed to DiceUtils.getMedalName each time a row is bound.
	 */
	private HashMap<String, String> localizedNames;
	/**
	 * Starts as the map from DiceUtils and shrinks as loadMedals removes each earned name; its
	 * size is the badge number and it is what openAvailable sends on.
	 */
	private HashMap<String, String> availableMedals;
	/**
	 * Medal names read from the "medalArray" Intent extra; null when that extra is absent.
	 */
	public  ArrayList<String> medalArray = null;

	/**
	 * Runs only after loadMedals has given medals at least one slot; it updates the badge and
	 * count text, then rebuilds every adapter row from scratch.
	 */
	private void refreshRows() {
		// mcount is the array length, so slots that loadMedals left null are counted and later
		// bound as hidden slots.
		int mcount = medals.length;
		String bcount = String.valueOf(availableMedals.size());
		badgeView.setText(bcount);
		
		navbarImage.setContentDescription("Available Medals: " + bcount);
		
		countView.setText("Medal Count: " + mcount);

        // With auto-notify off, clear and each add do not refresh the list one by one; the single
        // notifyDataSetChanged below redraws once.
        adapter.setNotifyOnChange(false);
        adapter.clear();

        // group the medals into rows of five
        MedalDTO[] row = new MedalDTO[5];
        int position = 0;
        
        for (int i = 0; i < mcount; i++) {
        	// Example: 12 medals fill a row from indexes 0-4 and one from 5-9, then 10 and 11 sit
        	// in a third row whose last three slots stay null.
        	row[position] = medals[i];
            if ((++position) >= 5) {
                adapter.add(row);
                // A fresh array is needed because the adapter keeps a reference to the one just
                // added; refilling it would overwrite that row.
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
	
	/**
	 * Sends the map of unearned medals under "availmap", the key MedalAvailActivity reads back.
	 */
	private void openAvailable() {
		Intent intent = new Intent(this, MedalAvailActivity.class);
        intent.putExtra("availmap", availableMedals);
        System.out.println("size = "+availableMedals.size());
        startActivity(intent);
	}
	
	/**
	 * Must run after onCreate has built availableMedals, since each earned name is removed from it
	 * here.
	 */
	public void loadMedals() {
		MedalDTO dto = null;
		
		if (medalArray != null) {
			// Sized to the whole list, but null entries are skipped without advancing count, so
			// their slots stay null at the end of the array.
			medals = new MedalDTO[medalArray.size()];
        	int count = 0;
			for (String medal: medalArray) {
				if (medal != null) {
					dto = new MedalDTO();
					dto.setName(medal);
					availableMedals.remove(medal);
					medals[count] = dto;
					count++;
				}
			}
		}
		
		// With no list, or an empty one, the rows, badge and count text are not touched.
		if ((medals != null) && (medals.length > 0 )) {
			refreshRows();
		}
	}

	
	/**
	 * Called from onCreate after setContentView and after app is set, because views are looked up
	 * and app.fontGrobold is applied here.
	 */
	protected void initViews(Bundle savedInstanceState) {
		
		medalList = (ListView) findViewById(android.R.id.list);
		adapter = new MedalRowAdapter(this);
		medalList.setAdapter(adapter);
		medalList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		titleView = (TextView)findViewById(R.id.medal_title);
		titleView.setTypeface(app.fontGrobold);
		countView = (TextView)findViewById(R.id.medal_count);
		countView.setTypeface(app.fontGrobold);

		navbarImage = (ImageView)findViewById(R.id.right_button);
		navbarImage.setVisibility(View.VISIBLE);
		navbarImage.setOnClickListener(this);
		navbarImage.setImageResource(R.drawable.btnmedals);
		// Starts empty; refreshRows fills it with the available count.
		navbarImage.setContentDescription("");
		
		badgeView = (TextView)findViewById(R.id.medals_badge);
		badgeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
	    Bundle b = getIntent().getExtras();
		if (b != null) {
			medalArray = b.getStringArrayList("medalArray");
			// Bundle.getLong gives 0 when "userId" is missing, so such an Intent counts as another
			// user's unless app.userId is also 0.
			Long userId = b.getLong("userId");
			// another user's medals: hide the available-medals button
			if (userId.compareTo(app.userId) != 0) {
				navbarImage.setVisibility(View.GONE);
				badgeView.setVisibility(View.GONE);
			}
		}

		loadMedals();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View src) {
		int id = src.getId();
		if (id == R.id.right_button) {
			openAvailable();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medal_activity);
		app = (FenreVoApplication)getApplication();
        inflater = getLayoutInflater();
		resources = getResources();
		// Two maps are built: localizedNames supplies display names, while availableMedals is the
		// one loadMedals trims down to unearned medals.
		localizedNames = DiceUtils.buildMedalNames();
		availableMedals = DiceUtils.buildMedalNames();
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
	 * Caches the text, image and container view of each of the five slots in one inflated
	 * medal_item row, so getView finds them only once per row view.
	 */
	class MedalRowHolder {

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

		public MedalRowHolder(View row) {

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
		 * Expects a five-element array as built by refreshRows; a null entry hides its slot with
		 * INVISIBLE, which keeps its space so filled slots stay in their columns.
		 */
		public void bindRow(MedalDTO[] rowData) {
			MedalDTO dto1 = rowData[0];
			MedalDTO dto2 = rowData[1];
			MedalDTO dto3 = rowData[2];
			MedalDTO dto4 = rowData[3];
			MedalDTO dto5 = rowData[4];
			
			if (dto1 != null) {
				medalSlot1.setVisibility(View.VISIBLE);
				String medalName = DiceUtils.getMedalName(localizedNames, dto1.getName());
				scoreText1.setText(medalName);
				// The medal name doubles as a drawable resource name; getIdentifier returns 0 when
				// none matches.
				int id = resources.getIdentifier(dto1.getName(), "drawable", app.getPackageName());
				piggyImage1.setVisibility(View.VISIBLE);
                // getDrawable throws for an unknown id such as 0; the exception is swallowed and
                // the image is left as it was.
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
				String medalName = DiceUtils.getMedalName(localizedNames, dto2.getName());
				scoreText2.setText(medalName);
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
				String medalName = DiceUtils.getMedalName(localizedNames,dto3.getName());
				scoreText3.setText(medalName);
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
				String medalName = DiceUtils.getMedalName(localizedNames,dto4.getName());
				scoreText4.setText(medalName);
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
				String medalName = DiceUtils.getMedalName(localizedNames,dto5.getName());
				scoreText5.setText(medalName);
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
	 * Each item is one five-slot row array, not a single medal; the 0 layout id is never used
	 * because getView inflates medal_item itself.
	 */
	class MedalRowAdapter extends ArrayAdapter<MedalDTO[]> {


		public MedalRowAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MedalRowHolder holder = null;

			// A recycled row view already carries its MedalRowHolder in its tag; only new views
			// are inflated and given one.
			if (convertView == null) {
                convertView = inflater.inflate(R.layout.medal_item, null);
				holder = new MedalRowHolder(convertView);
				convertView.setTag(holder);
			} 
			else {				
				holder = (MedalRowHolder) convertView.getTag();
			}

			holder.bindRow((MedalDTO[]) getItem(position));
			return convertView;
		}
	}
}
