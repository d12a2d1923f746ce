/*
 * Shows a web page in a WebView, with a custom action-bar title; both the URL and the title are
 * read from the launching intent. An up arrow in the action bar acts as back.
 */
package com.prilario.guides.app.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilario.guides.app.R;
import com.prilario.guides.app.activity.BaseActivity;
import com.prilario.guides.app.utils.FontUtils;
import com.prilario.guides.app.utils.Utils;

public final class MenuWebViewActivity extends BaseActivity {
	String url;
	String title;
	TextView tvTitleActivity;
	WebView webView;
	/**
	 * Builds an explicit intent with no extras. Callers must add KEY_INTENT_URL and KEY_ACT_TITLE
	 * themselves, or url and title stay null.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MenuWebViewActivity.class);
		return intent;
	}
	/**
	 * Obtient les parametres 
	 */
	private void getIntentData(){
		if(getIntent()!=null){
			if(getIntent().hasExtra("KEY_INTENT_URL")){
				url = getIntent().getStringExtra("KEY_INTENT_URL");
			}
			if(getIntent().hasExtra("KEY_ACT_TITLE")){
				title = getIntent().getStringExtra("KEY_ACT_TITLE");
			}
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_webview);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(
				Utils.getHomeAsUpIndicator(this, 0.0F));

		// Must run before the title is set and the page is loaded, because it fills both fields.
		getIntentData();
		tvTitleActivity=findViewById(R.id.title_actionbar);
		tvTitleActivity.setVisibility(View.VISIBLE);
		FontUtils.setFont(tvTitleActivity, 2);
		tvTitleActivity.setText(title);
		webView = findViewById(R.id.wv_main);
		// JavaScript is enabled for whatever page the intent's URL names.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		if(id==android.R.id.home){
			onBackPressed();
		}
		// Returns true for every item, so no selection reaches the superclass; only the home item
		// triggers back navigation.
		return true;
	}

	
}
