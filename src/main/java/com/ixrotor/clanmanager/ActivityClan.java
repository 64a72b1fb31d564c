/*
 * Shows the members of one clan whose tag and name come from intent extras or saved state.
 * onCreate wires the list to AdapterMember over arrayListMember with a spinner footer, then starts
 * MyTask, which fetches JSON over HTTP off the main thread and passes the text to readJSON.
 * readJSON either shows an error dialog or fills the shared list, records the clan in history
 * through Saver, and gives each member a color based on how recent its last time is. The sort
 * button cycles through three orders, sometimes after an interstitial ad.
 */
package com.ixrotor.clanmanager;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import custom.CustomDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityClan extends Activity {


	/**
	 * Oldest and newest member last times seen by readJSON; 0 means not yet set, so the first
	 * member fills both.
	 */
	long lastTimeMin = 0, lastTimeMax = 0;
	
	ListView listViewClan;
	AdapterMember adapter;
	private ArrayList<Member> arrayListMember;
	ProgressBar progressBar;

	/**
	 * Order the next sort applies: 0 newest first, 1 oldest first, 2 by server-list position. It
	 * advances after each sort.
	 */
	int sortType = 0;
	String currentTag = "", name = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clan);

	    if (savedInstanceState == null) {
	        Bundle extras = getIntent().getExtras();
	        if(extras == null) {
	            currentTag = null;
	            name = null;
	        } else {
	            currentTag = extras.getString("tag");
	            name = extras.getString("name");
	        }
	    } else {
	        // onSaveInstanceState stores these with putString; reading them back as Serializable
	        // works because String is Serializable.
	        currentTag = (String) savedInstanceState.getSerializable("tag");
	        name = (String) savedInstanceState.getSerializable("name");
	    }
		
		// The adapter holds this same list, so readJSON and sort change it in place and only need
		// notifyDataSetChanged.
		arrayListMember = new ArrayList<Member>();
		adapter = new AdapterMember(this, arrayListMember, new AdapterMember.MyListener() {
			
			@Override
			public void clickItem(int pos) {
			}
		});
		
		listViewClan = findViewById(R.id.listviewClan);
		listViewClan.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// The footer spinner stays until readJSON removes it when the response arrives, whether or
		// not it is an error.
		progressBar = new ProgressBar(this);
		listViewClan.addFooterView(progressBar);
		
		findViewById(R.id.btnSort).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showAdSort();
			}
		});
		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Only the tag is passed, so doInBackground adds no name parameter to the request.
		new MyTask(this).execute(currentTag);
		
		((TextView)findViewById(R.id.tv_clan_name)).setText(name);
		
		showAdBanner();
	}
	
	/**
	 * Each sort tap counts toward the shared ad counter. Once App.count reaches App.max_count and
	 * App.isValid holds, the sort runs from the ad's close callback instead of right away.
	 */
	private void showAdSort() {
		App.count ++;
		if (App.count >= App.max_count && App.isValid) {
			App app = (App) getApplication();
			app.setListener(new App.MyListener() {
				
				@Override
				public void InterstitialAdLoaded() {}
				
				@Override
				public void InterstitialAdError() {}
				
				@Override
				public void InterstitialAdClosed() {					
					sort();
				}
			});
			app.showAd();
		}
		else
			sort();
	}
	
	private void sort() {
		// There is nothing to order with fewer than two members, and sortType is then not
		// advanced.
		if (arrayListMember.size() < 2)
			return;
		
        Collections.sort(arrayListMember, new Comparator<Member>() {
            @Override
            public int compare(Member p1, Member p2) {
            	// Differences are divided to whole seconds before the int cast, so members within
            	// the same second compare as equal.
            	if (sortType == 0)
                    return (int)((p2.getLastTime() - p1.getLastTime()) / 1000);
                else if (sortType == 1)
                    return (int)((p1.getLastTime() - p2.getLastTime()) / 1000);
                else
                	return (p1.getPosition() - p2.getPosition());
            }
        });

		adapter.notifyDataSetChanged();
		// Example: starting at 0, taps give newest first, oldest first, server order, then newest
		// first again.
		sortType = (sortType + 1)%3;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		showAdBanner();
		
		App app = (App) getApplication();
		app.checkReload();
	}
	
	private void showDialogError(String string) {
		// custom dialog
		final CustomDialog dialog = new CustomDialog(this, R.style.CustomDialog);
		dialog.setTitle("ERROR");
		dialog.setMessage(string);
		dialog.setOkButton(getResources().getString(R.string.text_ok));
		dialog.show();
	}
	
	private void readJSON(String string) {

		// Done before parsing so the spinner goes away and sorting is enabled on every outcome,
		// including errors.
		listViewClan.removeFooterView(progressBar);
		findViewById(R.id.btnSort).setEnabled(true);
		try {
			JSONObject json = new JSONObject(string);
			if (json.has("error")) {
				showDialogError(json.getString("error"));
				return;
			}
			
			if (json.has("name")) {
				String clanName = json.getString("name");
				((TextView)findViewById(R.id.tv_clan_name)).setText(clanName);
				
				// Only a response carrying a name is saved to history, keyed by the tag this
				// screen was opened with.
				Saver.setHistory(this, currentTag, clanName);
			}
			
			if (!json.has("memberList") || !json.has("tag"))
				return;
			// Each Member stores the response tag without its leading '#'.
			String tag = json.getString("tag").replace("#", "");
			Member member;
			arrayListMember.clear();

			JSONArray memberList = json.getJSONArray("memberList");
			for (int i = 0; i < memberList.length(); ++i) {
				// The last argument is a 1-based index in server order, which sortType 2 sorts
				// back to.
				member = new Member(this, tag, memberList.getJSONObject(i), arrayListMember.size() + 1);
				long time = member.getLastTime();
				if (time < lastTimeMin || lastTimeMin == 0){
					lastTimeMin = time;
                    Log.v("lastTimeMin", String.valueOf(lastTimeMin));
                }

				if (time > lastTimeMax || lastTimeMax == 0){
					lastTimeMax = time;
                    Log.v("lastTimeMax", String.valueOf(lastTimeMax));
                }
				
				arrayListMember.add(member);
			}
			
			// Spread in whole seconds. If every member has the same time, range is 0 and every
			// member counts as the most recent (k = 0).
			long range = (lastTimeMax - lastTimeMin) / 1000;
			for (int i=0; i<arrayListMember.size(); i++) {
				member = arrayListMember.get(i);
				// Example: min 0 ms and max 100000 ms give range 100. A member at 40000 ms gives
				// (60000/1000)/100 = 0.6, 60% of the way from newest toward oldest. The inner
				// division is integer, so sub-second differences drop.
				float k = range == 0 ? 0 : (float) ((lastTimeMax - member.getLastTime()) / 1000) / range;
				// Interpolates from blue at k=0 (newest) to red at k=1 (oldest); both end values
				// have zero alpha.
				int color = (Integer) (new ArgbEvaluator()).evaluate(k, 0xFF, 0xFF0000);
				// Sets alpha to 0x88 so every color is half-transparent whatever the evaluator
				// returned.
				color = color | 0x88000000;
				member.setColor(color);
                Log.v("member", k+" "+member.getLastTime()+" "+range);
                arrayListMember.set(i, member);
			}
			
			adapter.notifyDataSetChanged();
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			showDialogError(e.getMessage());
		}
	}
	

	/**
	 * Static with a weak reference so the pending download does not keep a closed activity alive.
	 */
	private static class MyTask extends AsyncTask<String, Void, String> {

	    private WeakReference<ActivityClan> activityReference;

	    // only retain a weak reference to the activity
	    MyTask(ActivityClan context) {
	        activityReference = new WeakReference<ActivityClan>(context);
	    }
		
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				// The base address comes from the clanmanager.server system property, with a fixed
				// default; the tag is URL-encoded as a query parameter.
				String url = System.getProperty("clanmanager.server", "http://203.0.113.10/clanmanager/")+"?tag="+URLEncoder.encode(String.valueOf(params[0]), "UTF-8");
				if (params.length > 1)
					url+= "&name="+URLEncoder.encode(String.valueOf(params[1]), "UTF-8");
				connection = (HttpURLConnection) (new URL(url)).openConnection();
				connection.setReadTimeout(15000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				
				// Any status other than 200 becomes a JSON object with an error key, which
				// readJSON shows in a dialog.
				int responseCode = connection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line;
		            StringBuffer response = new StringBuffer(); 
		            // Only the first line of the body is read, so the whole reply is expected on a
		            // single line.
		            line = in.readLine();
		            if(line != null)
                        response.append(line);
					
					in.close();
					
					return response.toString();
				}
				else
					return "{'error' : "+JSONObject.quote(String.valueOf(connection.getResponseMessage()))+"}";
			} catch (Exception e) {
                // Any failure, including a 15-second timeout, becomes the same error object;
                // String.valueOf turns a null message into text.
                return "{'error' : "+JSONObject.quote(String.valueOf(e.getMessage()))+"}";
			} finally {
				// Runs on success and failure, so the connection is released in every case.
				if (connection != null)
					connection.disconnect();
			}
		}

	      @Override
	      protected void onPostExecute(String result) {
			Log.v("result", result);
	          // Null once the activity has been collected; the finishing check also skips results
	          // for a screen that is closing.
	          ActivityClan activity = activityReference.get();

	          // check if activity is still available
              if (activity == null || activity.isFinishing())
                  return;
	          
	          activity.readJSON(result);
	      }
	}
	
	private void showAdBanner() {
		App app = (App) getApplication();
		app.loadBannerAd(findViewById(R.id.adView));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate, so a recreated screen fetches the same clan.
		outState.putString("tag", currentTag);
		outState.putString("name", name);
	}
}
