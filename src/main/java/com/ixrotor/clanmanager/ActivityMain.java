/*
 * Runs the start screen: it shows a one-time disclaimer, lists previously viewed clans from Saver,
 * and opens ActivityClan for either a typed tag or a history entry. Both paths set the tag and
 * name fields and go through showAd, which may show an interstitial first and opens the clan
 * screen once it closes. The history list is shared by reference with AdapterMain and reloaded in
 * onResume, because the clan screen adds entries. The settings, share and exit dialogs open store
 * pages or a share action.
 */
package com.ixrotor.clanmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import custom.CustomDialog;

import java.util.ArrayList;

public class ActivityMain extends Activity {


    /**
     * The clan picked for the next ActivityClan launch; only tag is kept across recreation.
     */
    String tag = "", name = "";

    /**
     * Each entry is {tag, name, time}, matching how AdapterMain reads indexes 0, 1 and 2.
     */
    private ArrayList<String[]> arrayListHistory;
    AdapterMain adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Shown only the first time, because showDisclaimer returns once Saver has recorded it.
		showDisclaimer();
	    if (savedInstanceState == null) {
	        Bundle extras = getIntent().getExtras();
	        if(extras == null) {
	            tag = null;
	        } else {
	            tag = extras.getString("tag");
	        }
	    } else {
	        tag = (String) savedInstanceState.getSerializable("tag");
	    }
		

		arrayListHistory = new ArrayList<String[]>();
		Saver.getHistory(this, arrayListHistory);


        // The history list replaces the guide only when there is something to show.
        if (arrayListHistory.size() > 0) {
            findViewById(R.id.listViewHistory).setVisibility(View.VISIBLE);
            findViewById(R.id.guide).setVisibility(View.GONE);
        }

		ListView listViewHistory = findViewById(R.id.listViewHistory);
        if (arrayListHistory.size() > 0)
            listViewHistory.setVisibility(View.VISIBLE);
		// history list
		adapter = new AdapterMain(this, arrayListHistory, new AdapterMain.MyListener() {
			
			@Override
			public void clickItem(int pos) {
				String[] clan = arrayListHistory.get(pos);
				
				// A history entry supplies both the tag and the saved clan name for the next
				// screen's title.
				tag = clan[0];
				name = clan[1];

				showAd();
			}

            @Override
            public void removeItem(final int position) {
                String[] clan = arrayListHistory.get(position);

                final String clanTag = clan[0];
                final String historyName = clan[1];

                // Removal waits for confirmation; Cancel just closes the dialog.
                new AlertDialog.Builder(ActivityMain.this)
                        .setTitle("Confirm")
                        .setMessage("Remove '"+historyName+"'? This action cannot be undone.")
                        .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the stored entry first, then the in-memory row at the
                                // same position, so the list and storage stay in step.
                                Saver.removeHistory(ActivityMain.this, clanTag);
                                arrayListHistory.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
		});
		listViewHistory.setAdapter(adapter);
		
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				EditText editTag = findViewById(R.id.editClanTag);
				// Normalizes the typed tag. Example: "#abco" becomes "#ABCO", then "#ABC0", then
				// "ABC0".
				tag = editTag.getText().toString();
				tag = tag.toUpperCase();
				// Every letter O is treated as the digit zero.
				tag = tag.replace("O", "0");
				tag = tag.replace("#", "");
				// With no saved name yet, the tag serves as the title until the server reply
				// supplies the real name.
				name = tag;
				showAd();
			}
		});
		findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showSettings();
				
			}
		});
		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showShare();
				
			}
		});
		
		
		showAdBanner();
	}
	
	private void showAdBanner() {
		App app = (App) getApplication();
		app.loadBannerAd(findViewById(R.id.adView));
	}
	
	/**
	 * Increments the shared counter. Once it reaches App.max_count with App.isValid, the clan
	 * screen opens from the interstitial's close callback; otherwise it opens immediately.
	 */
	private void showAd() {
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
					startActivityClan();
				}
			});
			app.showAd();
		}
		else
			startActivityClan();
	}
	
	@Override
	protected void onResume() {
		super.onResume();


        // Reloaded from storage on each return, so clans saved by ActivityClan appear without a
        // restart.
        arrayListHistory.clear();
        Saver.getHistory(this, arrayListHistory);
        if (arrayListHistory.size() > 0) {
            findViewById(R.id.listViewHistory).setVisibility(View.VISIBLE);
            findViewById(R.id.guide).setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();

		showAdBanner();
		
		App app = (App) getApplication();
		app.checkReload();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tag", tag);
	}

	/**
	 * Passes the current tag and name as the extras ActivityClan reads in onCreate.
	 */
	private void startActivityClan() {
        Intent i = new Intent(this, ActivityClan.class);
        i.putExtra("tag", tag);
		i.putExtra("name", name);
        startActivity(i);
	}
	
	private void showDisclaimer() {
		if (Saver.getDisclaimer(this))
			return;

		// Marked as shown before it is displayed, so it appears once even if dismissed without
		// tapping OK.
		Saver.setDisclaimer(this);
		// custom dialog
		final CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogFull);
		dialog.setTitle(getResources().getString(R.string.disclaimer_title));
		dialog.setMessage(getResources().getString(R.string.disclaimer_text));
		dialog.setOkButton(getResources().getString(R.string.text_ok));
		dialog.show();
	}
	
	private void showPrivacy() {
		// custom dialog
		final CustomDialog dialog = new CustomDialog(this, R.style.CustomDialogFull, R.layout.dialog_privacy);
		WebView webview = dialog.findViewById(R.id.webviewPrivacy);
		// Loads the privacy page bundled in the app assets.
		webview.loadUrl("file:///android_asset/privacy.html");
		dialog.setOkButton(getResources().getString(R.string.text_close), new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void showSettings() {
		// custom dialog
		final CustomDialog dialogSetting = new CustomDialog(this, R.style.CustomDialog, R.layout.dialog_settings);

		// One listener serves all three buttons and dispatches by view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btnMoreApps:
					moreApp();
					break;

				case R.id.btnRateApp:
					rateApp();
					break;

				case R.id.btnPrivacy:
					showPrivacy();
					break;

				default:
					break;
				}
			}
		};
		
		dialogSetting.findViewById(R.id.btnMoreApps).setOnClickListener(onClickListener);
		dialogSetting.findViewById(R.id.btnRateApp).setOnClickListener(onClickListener);
		dialogSetting.findViewById(R.id.btnPrivacy).setOnClickListener(onClickListener);
		dialogSetting.show();
	}
	
	private void moreApp() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
		// Limits the view intent to the Play Store app.
		i.setPackage("com.android.vending");
		startActivity(i);
		
	}
	private void rateApp() {
		try {
			// Tries the store app scheme first and falls back to the web page when no app handles
			// it.
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			startActivity(rateIntent);
		} catch (ActivityNotFoundException e) {
			Intent rateIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
					+ getPackageName()));
			startActivity(rateIntent);
		}
	}
	private void showShare() {
		// custom dialog
		final CustomDialog dialog = new CustomDialog(this, R.style.CustomDialog);
		dialog.setTitle(getResources().getString(R.string.share_title));
		dialog.setMessage(getResources().getString(R.string.share_text));
		dialog.setOkButton(getResources().getString(R.string.share_title), new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareApp();	
			}
		});
		dialog.show();
	}
	/**
	 * Sends a plain-text message with the app's store link to an app that handles text sharing.
	 */
	public void shareApp() {
		//google play
		final String appPkgName = getPackageName();
		String uri ="https://play.google.com/store/apps/details?id="+appPkgName;
		
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_TEXT, "Check out the Clan Manager for Clash Royale App at: " + uri);
		i.setType("text/plain");
		startActivity(i);
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation only when this is the last activity in the task; otherwise it
		// behaves normally.
		if (isTaskRoot())
			showExit();
		else
			super.onBackPressed();
	}
	
	/**
	 * Besides OK, which finishes this activity, and Cancel, the exit dialog offers more-apps and
	 * rate buttons through a shared listener.
	 */
	private void showExit() {
		final CustomDialog dialog = new CustomDialog(this, R.style.CustomDialog, R.layout.dialog_exit);
		
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btnMoreApps:
					moreApp();
					break;

				case R.id.btnRateApp:
					rateApp();
					break;

				default:
					break;
				}
			}
		};
		
		dialog.findViewById(R.id.btnMoreApps).setOnClickListener(onClickListener);
		dialog.findViewById(R.id.btnRateApp).setOnClickListener(onClickListener);
		dialog.show();
	}
}
