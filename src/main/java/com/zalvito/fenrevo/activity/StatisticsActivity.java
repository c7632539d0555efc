/*
 * Shows a player's win, loss and tie statistics for several dice games, one action bar tab per
 * game plus an overall tab. onCreate sets up the views, shows a spinner and sends one stats
 * request through the request manager. When onRequestFinished gets the result, it stores the
 * Statistics object, hides the placeholder and builds the tabs. Each tab selection calls one show
 * method, which fills the counters, level text, pie chart and per-opponent list from the matching
 * part of that object. onPause and onResume detach and reattach the request listener so a result
 * that arrives while paused is still delivered.
 */
package com.zalvito.fenrevo.activity;
import com.google.android.gms.ads.AdRequest;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.components.Legend;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.ads.AdView;
import com.zalvito.fenrevo.FenreVoApplication;
import com.zalvito.fenrevo.R;
import com.zalvito.fenrevo.data.model.Statistics;
import com.zalvito.fenrevo.data.model.VersusStatsDTO;

import app.dice.helpers.DiceUtils;
import requests.GameRequests;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StatisticsActivity extends DataDroidNoTitleActivity implements
		RequestManager.RequestListener, View.OnClickListener, ActionBar.TabListener {

	/**
	 * Created in initViews, shown by requestStats and dismissed by every request callback except
	 * onRequestCustomError.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout statsBox;
	private LinearLayout hideDetails;
	private TextView winsView;
	private TextView losesView;
	private TextView tiesView;
	private TextView levelView;
	private LinearLayout tiesLayout;
	private LinearLayout tiesLabelLayout;
	private PieChart versusChart;

	/**
	 * Stays null until the stats request finishes; every show method dereferences it, so they may
	 * only run after onRequestFinished, which is also the only place the tabs are built.
	 */
	private Statistics statistics;
	FenreVoApplication app;
	/**
	 * Holds this activity so the anonymous click listener can build its Intent.
	 */
	Context context;
	ListView statsList;

	/**
	 * Set by each show method to the game being displayed and read by the list click listener when
	 * it launches the opponent detail screen.
	 */
	private String gameKind;
	private Dialog dialog;
	private Button dismissButton;
	/**
	 * Replaced by each show method; VersusStatsAdapter.getView reads rows from this field rather
	 * than from its own list, so it must hold the list that was passed to the current adapter.
	 */
	private ArrayList<VersusStatsDTO> versusStats;
	private Resources resources;
	private RelativeLayout versusList;

	/**
	 * Builds and shows a one-button dialog; its dismiss button routes to onClick, which closes the
	 * dialog stored in the dialog field.
	 */
	private void showStatsAlert() {

		dialog = new Dialog(this);

		// The transparent window background leaves only the layout's own drawn shape visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // for
																		// no
																		// black
																		// borders
																		// in
																		// dialog
		dialog.setContentView(R.layout.dialog_with_dismiss_btn);
		dismissButton = (Button) dialog
				.findViewById(R.id.possible_moves_dismiss_button);
		// if button is clicked, close the custom dialog
		dismissButton.setOnClickListener(this);
		dismissButton.setTypeface(app.fontGrobold);
		TextView message = (TextView) dialog
				.findViewById(R.id.possible_moves_message);
		message.setTypeface(app.fontGrobold);
		message.setText(resources.getString(R.string.message_stats_alert));
		TextView title = (TextView) dialog
				.findViewById(R.id.possible_moves_title);
		title.setText(resources.getString(R.string.title_stats_alert));
		title.setTypeface(app.fontGrobold);
		dialog.show();
	}

	/**
	 * Needs progressDialog and resources from initViews. The request is added to pendingRequests
	 * so onPause and onResume can track it until onRequestFinished removes it.
	 */
	private void requestStats() {

		String message = resources.getString(R.string.message_getting_stats);
		progressDialog.setMessage(message);
		progressDialog.show();

		Request usersRequest = GameRequests.getPlayerStatsRequest();
		requestManager.execute(usersRequest, this);
		pendingRequests.add(usersRequest);

	}

	/**
	 * Tabs are added in the same order as the cases in onTabSelected, so positions 0 to 6 map to
	 * overall, Farkle, Yatzy, Threes, 1-4-24, Talnorio and Pig; reordering here means changing
	 * that switch too. The first tab added becomes selected, which calls onTabSelected and shows
	 * the overall stats at once.
	 */
	private void setupTabs() {
		android.app.ActionBar actionBar = getActionBar();
		// Show tabs on the action bar.
		actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);

		actionBar.addTab(actionBar.newTab().setText(com.zalvito.fenrevo.R.string.over_all).setTabListener(this));
		actionBar
				.addTab(actionBar.newTab().setText(com.zalvito.fenrevo.R.string.label_stats_farkle)
								.setTabListener(this));
		actionBar
				.addTab(actionBar
						.newTab()
						.setText(com.zalvito.fenrevo.R.string.label_stats_yatzy)
						.setTabListener(
								this));
		actionBar.addTab(actionBar
				.newTab()
				.setText(com.zalvito.fenrevo.R.string.threes)
				.setTabListener(this));
		actionBar
				.addTab(actionBar
						.newTab()
						.setText(com.zalvito.fenrevo.R.string.onefourtwentyfour)
						.setContentDescription(
								resources
										.getString(R.string.label_oneFour_statsVO))
						.setTabListener(this));
		actionBar.addTab(actionBar
				.newTab()
				.setText(com.zalvito.fenrevo.R.string.talnorio)
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(com.zalvito.fenrevo.R.string.pig)
				.setTabListener(this));
	}

	/**
	 * Must run after app is assigned in onCreate, because it reads the application's font and
	 * flags.
	 */
	private void initViews(Bundle savedInstanceState) {
		// initialisations:
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //spinner

		resources = getResources();
		statsBox = (LinearLayout) findViewById(R.id.stats_box);
		hideDetails = (LinearLayout) findViewById(R.id.hide_details);
		versusList = (RelativeLayout) findViewById(R.id.versus_list);
		tiesLayout = (LinearLayout) findViewById(R.id.ties_layout);
		tiesLabelLayout = (LinearLayout) findViewById(R.id.ties_label_layout);

		levelView = (TextView) findViewById(R.id.label_overall_level);
		levelView.setTypeface(app.fontGrobold);
		winsView = (TextView) findViewById(R.id.wins);
		losesView = (TextView) findViewById(R.id.loses);
		tiesView = (TextView) findViewById(R.id.ties);
		statsList = (ListView) findViewById(R.id.stats_list);
		// The list starts hidden; the checks below decide whether it is shown or whether the
		// sample image stays in its place.
		statsList.setVisibility(View.INVISIBLE);

		// the sample image is shown instead of the list only when the alert
		// is shown
		final ImageView sampleImg = (ImageView) findViewById(R.id.sample_stats);
		sampleImg.setVisibility(View.VISIBLE);
		Date date = new Date();
		// The real list is shown if any one of these holds: musicOn is set, lastAdTime is later
		// than the current time, adsLoaded or hintsShown is set, or notificationFlags is at least
		// 10. Only when none of them holds does the sample image stay visible and the alert dialog
		// open.
		if (app.musicOn || app.lastAdTime > date.getTime()) {
			sampleImg.setVisibility(View.INVISIBLE);
			statsList.setVisibility(View.VISIBLE);
		} else if (app.adsLoaded || app.hintsShown) {
			sampleImg.setVisibility(View.INVISIBLE);
			statsList.setVisibility(View.VISIBLE);
		} else if (app.notificationFlags >= 10) {
			sampleImg.setVisibility(View.INVISIBLE);
			statsList.setVisibility(View.VISIBLE);
		} else {
			showStatsAlert();
		}
		
		// With adFree or hintsShown set, the ad view is removed from the layout; otherwise a
		// default ad request is loaded into it.
		if (app.adFree || app.hintsShown) {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
		} else {
			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.loadAd(new AdRequest.Builder().build());
		}

		versusChart = (PieChart) findViewById(R.id.versus_chart);
		// Percentages are off at this point; setupPieChart turns them on each time it sets new
		// data.
		versusChart.setUsePercentValues(false);
		versusChart.setDrawSliceText(true);
		versusChart.setHoleRadius(40f);
		versusChart.setDescription("");
		versusChart.setDrawCenterText(true);
		versusChart.setDrawHoleEnabled(true);

		versusChart.setRotationAngle(90f);
		versusChart.setRotationEnabled(true);
		
		// The entry animation runs over 1500 ms on both axes.
		versusChart.animateXY(1500, 1500);
		versusChart.setCenterTextTypeface(app.fontGrobold);
	}

	/**
	 * Talnorio tab: applies the Talnorio backgrounds, then fills the counters, tie row, level,
	 * chart and opponent list in the same steps as the other show methods.
	 */
	private void showTalnorioStats() {

		gameKind = "Talnorio";
		statsBox.setBackgroundResource(R.drawable.talnorio_rounded_background);
		versusList.setBackgroundResource(R.drawable.bg_white_talnorio_half_round);

		winsView.setText(String.valueOf(statistics.statsDTO.Talnorio.wins));
		losesView.setText(String.valueOf(statistics.statsDTO.Talnorio.loses));
		long ties = statistics.statsDTO.Talnorio.ties;
		// With zero ties, both the tie value and its label are set to GONE, so the row takes no
		// space; with one or more ties they are shown again, because an earlier tab may have
		// hidden them.
		if (ties > 0) {
			tiesView.setText(String.valueOf(ties));
			tiesLabelLayout.setVisibility(View.VISIBLE);
			tiesLayout.setVisibility(View.VISIBLE);
		} else {
			tiesLabelLayout.setVisibility(View.GONE);
			tiesLayout.setVisibility(View.GONE);
		}

		// The level text is the localized word followed by the number DiceUtils.computeLevel
		// returns for this game's rankingNumber.
		levelView.setText(resources.getString(R.string.level) + " "
				+ Integer.toString(DiceUtils.computeLevel(statistics.statsDTO.Talnorio.rankingNumber)));

		setupPieChart(statistics.statsDTO.Talnorio.wins,
				statistics.statsDTO.Talnorio.loses, statistics.statsDTO.Talnorio.ties);

		versusStats = new ArrayList<VersusStatsDTO>(statistics.statsDTO.Talnorio
				.getVersusStatsDTO().values());
		VersusStatsAdapter versusStatsAdapter = new VersusStatsAdapter(
				StatisticsActivity.this,
				com.zalvito.fenrevo.R.layout.list_item_statistics,
				versusStats);
		statsList.setAdapter(versusStatsAdapter);

	}

	/**
	 * Builds a two-slice or three-slice pie from the counts. Wins are green at index 0 and losses
	 * red at index 1. The tie entry, its empty label and its yellow colour are added together only
	 * when ties is above zero, so the entry, label and colour lists always have the same length.
	 * With percentages on, wins 6, losses 3, ties 1 show as 60, 30 and 10; with ties 0 and wins 6,
	 * losses 3 there are two slices, about 66.7 and 33.3.
	 */
	private void setupPieChart(long wins, long loses, long ties) {

		ArrayList<Entry> entries = new ArrayList<Entry>();
		Entry winsEntry = new Entry(wins, 0);
		Entry losesEntry = new Entry(loses, 1);
		Entry tiesEntry = new Entry(ties, 2);
		entries.add(winsEntry);
		entries.add(losesEntry);

		ArrayList<String> labels = new ArrayList<String>();
		// Empty labels keep slice text off while the label count still matches the entries.
		labels.add("");
		labels.add("");
		
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(Color.GREEN);
		colors.add(Color.RED);
		if (ties > 0) {
			labels.add("");
			entries.add(tiesEntry);
			colors.add(Color.YELLOW);
		}
		PieDataSet dataset = new PieDataSet(entries, "");
		dataset.setColors(colors);

		PieData data = new PieData(labels, dataset);
		data.setValueTextSize(14f);
		data.setValueTextColor(Color.WHITE);
		data.setValueTypeface(app.fontGrobold);

		versusChart.setData(data);
		versusChart.setUsePercentValues(true);
		versusChart.setCenterText("%");
		versusChart.setCenterTextColor(Color.WHITE);
		versusChart.setCenterTextSize(18f);
		// Clears any highlight left from the previous tab's data before redrawing.
		versusChart.highlightValues(null);
		versusChart.invalidate();
		
		Legend l = versusChart.getLegend();
		l.setTypeface(app.fontGrobold);
		l.setTextSize(30f);
		l.setTextColor(Color.WHITE);
		l.setPosition(Legend.LegendPosition.PIECHART_CENTER);
		// A form size of zero leaves no colour boxes in the legend.
		l.setFormSize(0.0f);
		
	}

	/**
	 * Farkle tab: same steps as the other show methods, using the Farkle part of the statistics
	 * and the Farkle backgrounds.
	 */
	private void showFarkleStats() {

		gameKind = "Farkle";
		statsBox.setBackgroundResource(R.drawable.farkle_rounded_background);
		versusList.setBackgroundResource(R.drawable.bg_white_farkle_half_round);

		winsView.setText(String.valueOf(statistics.statsDTO.Farkle.wins));
		losesView.setText(String.valueOf(statistics.statsDTO.Farkle.loses));
		long ties = statistics.statsDTO.Farkle.ties;
		if (ties > 0) {
			tiesView.setText(String.valueOf(ties));
			tiesLabelLayout.setVisibility(View.VISIBLE);
			tiesLayout.setVisibility(View.VISIBLE);
		} else {
			tiesLabelLayout.setVisibility(View.GONE);
			tiesLayout.setVisibility(View.GONE);
		}

		levelView.setText(resources.getString(R.string.level) + " "
				+ Integer.toString(DiceUtils.computeLevel(statistics.statsDTO.Farkle.rankingNumber)));

		setupPieChart(statistics.statsDTO.Farkle.wins,
				statistics.statsDTO.Farkle.loses, statistics.statsDTO.Farkle.ties);

		versusStats = new ArrayList<VersusStatsDTO>(statistics.statsDTO.Farkle
				.getVersusStatsDTO().values());
		VersusStatsAdapter versusStatsAdapter = new VersusStatsAdapter(
				StatisticsActivity.this,
				com.zalvito.fenrevo.R.layout.list_item_statistics,
				versusStats);
		statsList.setAdapter(versusStatsAdapter);

	}

	/**
	 * Overall tab. It is the only show method that sets an item click listener, and the listener
	 * stays on the shared ListView after other tabs are chosen, so clicks there open the detail
	 * screen with that tab's gameKind.
	 */
	private void showGlobalStats() {

		gameKind = "global";
		statsBox.setBackgroundResource(R.drawable.black_alpha_square_rect);
		versusList
				.setBackgroundResource(R.drawable.bg_white_black_alpha_half_round);

		winsView.setText(String.valueOf(statistics.statsDTO.GLOBAL.wins));
		losesView.setText(String.valueOf(statistics.statsDTO.GLOBAL.loses));
		long ties = statistics.statsDTO.GLOBAL.ties;
		if (ties > 0) {
			tiesView.setText(String.valueOf(ties));
			tiesLabelLayout.setVisibility(View.VISIBLE);
			tiesLayout.setVisibility(View.VISIBLE);
		} else {
			tiesLabelLayout.setVisibility(View.GONE);
			tiesLayout.setVisibility(View.GONE);
		}

		levelView.setText(resources.getString(R.string.level) + " "
				+ Integer.toString(DiceUtils.computeLevel(statistics.statsDTO.GLOBAL.rankingNumber)));

		setupPieChart(statistics.statsDTO.GLOBAL.wins,
				statistics.statsDTO.GLOBAL.loses, statistics.statsDTO.GLOBAL.ties);

		versusStats = new ArrayList<VersusStatsDTO>(
				statistics.statsDTO.GLOBAL.getVersusStatsDTO().values());
		VersusStatsAdapter versusStatsAdapter = new VersusStatsAdapter(
				StatisticsActivity.this,
				com.zalvito.fenrevo.R.layout.list_item_statistics,
				versusStats);
		statsList.setAdapter(versusStatsAdapter);
		// adding OnItemClickListener:
		statsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long arg3) {

				// The clicked row's VersusStatsDTO is taken from the adapter and passed, in a
				// Bundle under the versusstats key, to VersusStatsActivity.
				VersusStatsDTO versusStatsDTO = (VersusStatsDTO) (parent
						.getItemAtPosition(pos));

				Intent launchVersusStatsIntent =

				new Intent(context, VersusStatsActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("com.zalvito.fenrevo.data.extra.versusstats", versusStatsDTO);
				launchVersusStatsIntent.putExtra("com.zalvito.fenrevo.data.extra.versusstats", b);
				// gameKind is read at click time, so it names the tab shown when the row is
				// tapped, not the one that was shown when the listener was set.
				b.putString("game_kind", gameKind);

				// Request code 2 must match the check in onActivityResult.
				startActivityForResult(launchVersusStatsIntent, 2);

			}
		});
	}

	/**
	 * 1-4-24 tab: same steps as the other show methods, using the OneFourTwentyFour part of the
	 * statistics.
	 */
	private void show1424Stats() {

		gameKind = "1-4-24";
		statsBox.setBackgroundResource(R.drawable.onefourtwentyfour_rounded_background);
		versusList.setBackgroundResource(R.drawable.bg_white_24_half_round);
		winsView.setText(String
				.valueOf(statistics.statsDTO.OneFourTwentyFour.wins));
		losesView.setText(String
				.valueOf(statistics.statsDTO.OneFourTwentyFour.loses));
		long ties = statistics.statsDTO.OneFourTwentyFour.ties;
		if (ties > 0) {
			tiesView.setText(String.valueOf(ties));
			tiesLabelLayout.setVisibility(View.VISIBLE);
			tiesLayout.setVisibility(View.VISIBLE);
		} else {
			tiesLabelLayout.setVisibility(View.GONE);
			tiesLayout.setVisibility(View.GONE);
		}

		levelView.setText(resources.getString(R.string.level) + " "
				+ Integer.toString(DiceUtils.computeLevel(statistics.statsDTO.OneFourTwentyFour.rankingNumber)));

		setupPieChart(statistics.statsDTO.OneFourTwentyFour.wins,
				statistics.statsDTO.OneFourTwentyFour.loses,
				statistics.statsDTO.OneFourTwentyFour.ties);

		versusStats = new ArrayList<VersusStatsDTO>(
				statistics.statsDTO.OneFourTwentyFour.getVersusStatsDTO()
						.values());
		VersusStatsAdapter versusStatsAdapter = new VersusStatsAdapter(
				StatisticsActivity.this,
				com.zalvito.fenrevo.R.layout.list_item_statistics,
				versusStats);
		statsList.setAdapter(versusStatsAdapter);

	}

	/**
	 * Pig tab: same steps as the other show methods, using the Pig part of the statistics and the
	 * Pig backgrounds.
	 */
	private void showPigStats() {

		gameKind = "Pig";
		statsBox.setBackgroundResource(R.drawable.pig_rounded_background);
		versusList.setBackgroundResource(R.drawable.bg_white_pig_half_round);

		winsView.setText(String.valueOf(statistics.statsDTO.Pig.wins));
		losesView.setText(String.valueOf(statistics.statsDTO.Pig.loses));
		long ties = statistics.statsDTO.Pig.ties;
		if (ties > 0) {
			tiesView.setText(String.valueOf(ties));
			tiesLabelLayout.setVisibility(View.VISIBLE);
			tiesLayout.setVisibility(View.VISIBLE);
		} else {
			tiesLabelLayout.setVisibility(View.GONE);
			tiesLayout.setVisibility(View.GONE);
		}

		levelView.setText(resources.getString(R.string.level) + " "
				+ Integer.toString(DiceUtils.computeLevel(statistics.statsDTO.Pig.rankingNumber)));

		setupPieChart(statistics.statsDTO.Pig.wins,
				statistics.statsDTO.Pig.loses, statistics.statsDTO.Pig.ties);

		versusStats = new ArrayList<VersusStatsDTO>(statistics.statsDTO.Pig
				.getVersusStatsDTO().values());
		VersusStatsAdapter versusStatsAdapter = new VersusStatsAdapter(
				StatisticsActivity.this,
				com.zalvito.fenrevo.R.layout.list_item_statistics,
				versusStats);
		statsList.setAdapter(versusStatsAdapter);

	}

	/**
	 * Threes tab: same steps as the other show methods, using the Threes part of the statistics
	 * and the Threes backgrounds.
	 */
	private void showThreesStats() {

		gameKind = "Threes";
		statsBox.setBackgroundResource(R.drawable.threes_rounded_background);
		versusList.setBackgroundResource(R.drawable.bg_white_threes_half_round);

		winsView.setText(String.valueOf(statistics.statsDTO.Threes.wins));
		losesView.setText(String.valueOf(statistics.statsDTO.Threes.loses));
		long ties = statistics.statsDTO.Threes.ties;
		if (ties > 0) {
			tiesView.setText(String.valueOf(ties));
			tiesLabelLayout.setVisibility(View.VISIBLE);
			tiesLayout.setVisibility(View.VISIBLE);
		} else {
			tiesLabelLayout.setVisibility(View.GONE);
			tiesLayout.setVisibility(View.GONE);
		}

		levelView.setText(resources.getString(R.string.level) + " "
				+ Integer.toString(DiceUtils.computeLevel(statistics.statsDTO.Threes.rankingNumber)));

		setupPieChart(statistics.statsDTO.Threes.wins,
				statistics.statsDTO.Threes.loses, statistics.statsDTO.Threes.ties);

		versusStats = new ArrayList<VersusStatsDTO>(statistics.statsDTO.Threes
				.getVersusStatsDTO().values());
		VersusStatsAdapter versusStatsAdapter = new VersusStatsAdapter(
				StatisticsActivity.this,
				com.zalvito.fenrevo.R.layout.list_item_statistics,
				versusStats);
		statsList.setAdapter(versusStatsAdapter);

	}

	/**
	 * Yatzy tab: same steps as the other show methods, using the Yatzy part of the statistics and
	 * the Yatzy backgrounds.
	 */
	private void showYatzyStats() {

		gameKind = "Yatzy";
		statsBox.setBackgroundResource(R.drawable.yatzy_rounded_background);
		versusList.setBackgroundResource(R.drawable.bg_white_yatzy_half_round);

		winsView.setText(String.valueOf(statistics.statsDTO.Yatzy.wins));
		losesView.setText(String.valueOf(statistics.statsDTO.Yatzy.loses));
		long ties = statistics.statsDTO.Yatzy.ties;
		if (ties > 0) {
			tiesView.setText(String.valueOf(ties));
			tiesLabelLayout.setVisibility(View.VISIBLE);
			tiesLayout.setVisibility(View.VISIBLE);
		} else {
			tiesLabelLayout.setVisibility(View.GONE);
			tiesLayout.setVisibility(View.GONE);
		}

		levelView.setText(resources.getString(R.string.level) + " "
				+ Integer.toString(DiceUtils.computeLevel(statistics.statsDTO.Yatzy.rankingNumber)));

		setupPieChart(statistics.statsDTO.Yatzy.wins,
				statistics.statsDTO.Yatzy.loses, statistics.statsDTO.Yatzy.ties);

		versusStats = new ArrayList<VersusStatsDTO>(statistics.statsDTO.Yatzy
				.getVersusStatsDTO().values());
		VersusStatsAdapter versusStatsAdapter = new VersusStatsAdapter(
				StatisticsActivity.this,
				com.zalvito.fenrevo.R.layout.list_item_statistics,
				versusStats);
		statsList.setAdapter(versusStatsAdapter);

	}

	/**
	 * Caches one list row's views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class StatsRowHolder {

		ImageView flagView;
		TextView opponentView;
		TextView winsView;
		TextView lossesView;
	}

	/**
	 * Inner class that reads the activity's app, resources and versusStats fields to fill each
	 * opponent row.
	 */
	private class VersusStatsAdapter extends ArrayAdapter<VersusStatsDTO> {

		Context context;

		public VersusStatsAdapter(Context context, int resource,
				ArrayList<VersusStatsDTO> statsList) {
			super(context, R.layout.list_item_tourn_leader, statsList);
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StatsRowHolder holder = null;

			// A new row is inflated from list_item_statistics and its views are cached in a
			// holder; a recycled row reuses the holder stored in its tag.
			if (convertView == null) {// inflate and cache the views

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(
						R.layout.list_item_statistics, parent, false);
				holder = new StatsRowHolder();
				holder.opponentView = (TextView) convertView
						.findViewById(R.id.opponent);
				holder.opponentView.setTypeface(app.fontGrobold);
				holder.winsView = (TextView) convertView
						.findViewById(R.id.wins);
				holder.lossesView = (TextView) convertView
						.findViewById(R.id.losses);
				holder.flagView = (ImageView) convertView
						.findViewById(R.id.stats_country_image);
				convertView.setTag(holder);
			} else {// call the cached views
				holder = (StatsRowHolder) convertView.getTag();
			}

			VersusStatsDTO stats = versusStats.get(position);

			holder.opponentView.setText(stats.username);
			holder.winsView.setText(String.valueOf(stats.wins));
			holder.lossesView.setText(String.valueOf(stats.loses));

			// The flag drawable name is the country code lower-cased with Locale.US, so the result
			// doesn't depend on the device locale. For example, "SE" becomes "@drawable/se".
			if (stats.country != null) {// if not null, set the country flag.
										// Otherwise, hide the flag icon in the
										// holder.
				String str = "@drawable/" + stats.country.toLowerCase(Locale.US);
				int id = resources.getIdentifier(str, null, getPackageName());

				// getIdentifier returns 0 when no drawable has that name, so unknown codes fall
				// back to the united_nations drawable.
				if (id == 0) {
					id = resources.getIdentifier("@drawable/united_nations",
							null, getPackageName());
				}
				Drawable countryDrawable = getResources().getDrawable(id);

				holder.flagView.setImageDrawable(countryDrawable);
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the flag's space, so rows without a country
				// stay aligned with the others.
				holder.flagView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent retIntent) {

		super.onActivityResult(requestCode, resultCode, retIntent);
		Log.d("StatisticsActivity", "In Activity Result, finishing");
		// Only a RESULT_OK coming back from the detail screen, sent with request code 2, closes
		// this activity as well; any other result leaves it open.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				finish();// finish the activity
			}
		}
	}// onActivityResult

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide animation applies to this activity's exit.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	@Override
	public void onClick(View v) {

		// Only the dialog's dismiss button is handled; any other clicked view is ignored.
		switch (v.getId()) {
		case R.id.possible_moves_dismiss_button:
			dialog.dismiss();
			break;
		}
	}// onClick

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The action bar feature must be requested before super.onCreate and setContentView,
		// because window features can't be requested after content is set; setupTabs later relies
		// on this action bar.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_player1_statistics);

		// app and context must be set before initViews and the list click listener use them.
		app = (FenreVoApplication) getApplication();
		LayoutInflater inflater = getLayoutInflater();
		context = this;

		initViews(savedInstanceState);

		requestStats();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is detached only while a request is pending; onResume reattaches it or
		// delivers the cached result.
		if (!pendingRequests.isEmpty()) {
			requestManager.removeRequestListener(this);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Tries to restore the saved tab index. Any IllegalStateException is swallowed, so
		// restoring is skipped rather than crashing when the action bar can't take the selection
		// yet.
		try {// setSelectedNavigationItem throws IllegalStateException
			if (savedState.containsKey("selected_navigation_item")) {

				getActionBar().setSelectedNavigationItem(
						savedState.getInt("selected_navigation_item"));
			}// if index
		} catch (IllegalStateException e) {
		}
	}// onRestoreInstanceState

	@Override
	protected void onResume() {
		super.onResume();

		if (!pendingRequests.isEmpty()) {

			// Re-registers for requests still running. Finished ones are dropped from the list and
			// delivered from the cache.
			for (Request pendingRequest : new ArrayList<Request>(pendingRequests)) {
				if (requestManager.isRequestInProgress(pendingRequest)) {
					requestManager.addRequestListener(this, pendingRequest);
				} else {
					pendingRequests.remove(pendingRequest);
					requestManager.callListenerWithCachedData(this, pendingRequest);
				}
			}
		}

	}// onResume

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Saves the selected tab for onRestoreInstanceState; any IllegalStateException is ignored
		// so saving state never aborts.
		try {
			outState.putInt("selected_navigation_item", getActionBar()
					.getSelectedNavigationIndex());
		} catch (IllegalStateException e) {
		}
	}// onSaveInstanceState

	@Override
	public void onRequestDataError(Request request) {

		// Only the spinner is closed; the tabs are never built, so the placeholder stays visible.
		progressDialog.dismiss();

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Positions follow the order the tabs are added in setupTabs.
		switch (tab.getPosition()) {

		case 0:
			showGlobalStats();
			break;

		case 1:// farkle
			showFarkleStats();
			break;

		case 2:// Yatzy
			showYatzyStats();
			break;

		case 3:// Threes
			showThreesStats();
			break;

		case 4:// 1-4-24
			show1424Stats();
			break;

		case 5:// Talnorio
			showTalnorioStats();
			break;

		case 6:// Pig
			showPigStats();
			break;

		}// switch

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onRequestConnectionError(Request dummyRequest, int errorCode) {

		// Like the data error, this only closes the spinner and leaves the screen without tabs.
		progressDialog.dismiss();

		dummyRequest.getRequestType();

	}// p

	@Override
	public void onRequestFinished(Request dummyRequest, Bundle resultData) {

		// Only the handled request type stores the statistics and builds the tabs; for any other
		// type, the spinner is dismissed and the request is removed from the list.
		progressDialog.dismiss();
		switch (dummyRequest.getRequestType()) {

		case 92: {// player stats request
			statistics = resultData
					.getParcelable("com.zalvito.fenrevo.data.extra.player1Stats");
			// The placeholder is hidden and the tabs are built only after statistics is assigned,
			// because building the tabs selects the first one, which reads statistics at once.
			hideDetails.setVisibility(View.GONE);
			setupTabs();
			break;
		}
		}// switch

		// Done with this request so we can remove it
		if (pendingRequests.contains(dummyRequest)) {
			pendingRequests.remove(dummyRequest);
		}// if

	}

	/**
	 * Custom errors are ignored, so the spinner stays open in that case.
	 */
	@Override
	public void onRequestCustomError(Request dummyRequest, Bundle resultData) {

	}

}
