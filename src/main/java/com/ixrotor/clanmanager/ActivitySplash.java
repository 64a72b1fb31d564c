/*
 * Shows a splash screen for about three seconds, then opens ActivityMain and finishes itself, so
 * back does not return here. A text view fades in and, when that animation ends, fades out and is
 * hidden. A Handler ticks once per second, counting delay down from 3, and App.checkReload is
 * called at start.
 */
package com.ixrotor.clanmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class ActivitySplash extends Activity {

	/**
	 * Seconds left; each Handler tick subtracts one.
	 */
	int delay = 3;
	App app;
	Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		TextView textView = findViewById(R.id.textView4);
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.textanim);
		textView.startAnimation(myFadeInAnimation);
		
		myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animationHide();
			}
		});
		
		// delay
		delay = 3;
		
		app = (App) getApplication();
		app.checkReload();
		
		mHandler = new Handler();
		// Ticks take delay from 3 to 2, 1 and 0, so the main screen opens on the third tick, about
		// 3000 ms after onCreate. Each earlier tick reposts the same runnable.
		mHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
                 delay--;
                 if (delay <= 0)
                	 startActivityMain();
                 else 
                     mHandler.postDelayed(this, 1000);
             }
		}, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before the last tick opens nothing.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	private void animationHide() {
		final TextView tv = findViewById(R.id.textView4);
		Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.textanim_hide);
        myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the text from the layout once it has faded out.
				tv.setVisibility(View.GONE);				
			}
		});
		tv.startAnimation(myFadeOutAnimation);
	}
	
	private void startActivityMain() {
		Intent intent = new Intent(this, ActivityMain.class);
		startActivity(intent);
		finish();
	}
}
