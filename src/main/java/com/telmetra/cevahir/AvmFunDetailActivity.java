/*
 * Shows one entry of a record's funitems list with its image, title and text, in Turkish or
 * English by device language. The store button is shown only when the entry has a linked store.
 * parseBundleExtras, setNecessaryMembers and updateItem are overrides that share itemList,
 * selected_item_index and the aq helper from the base class. The share actions build texts from
 * the entry and pass them to the base share methods. Other buttons open the floor plan or the
 * store screen.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.DetailActivity;
import com.telmetra.cevahir.model.AvmFunItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.support.SyToaster;

public class AvmFunDetailActivity extends DetailActivity<AvmFunItem> {

	// Members
	private AvmFunItem avmFunItem;
	private AvmItem avmItem;
	/**
	 * Record id from the intent; it is used to reload the list and is passed on to the floor plan
	 * screen.
	 */
	private int selected_avm_id;
	// 0 = Turkish, 1 = other languages
	private int language;
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so it is in place for any override the base class calls while
		// creating.
		if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().equals("tr"))
			language = 0;
		else
			language = 1;
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmFunListActivity.class);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// avmFunItem must be filled by now; the event carries the title field whatever the device
		// language.
		AnalyticsTracker.trackEvent(this, "Fun Detail Visited", avmFunItem.title);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean return_value = true;
		
		if(!isOnline()){
			callNoInternetCondition();
		}
		
		switch (item.getItemId()) {
		case R.id.mail:
			shareViaMail();
			break;
		case R.id.facebook:
			shareViaFacebook();
			break;
		case R.id.twitter:
			shareViaTwitter();
			break;
		default:
			return_value = super.onContextItemSelected(item);
		}
		return return_value;
	}

	@Override
	protected void updateItem() {		
		
		avmFunItem = itemList.get(selected_item_index);
		// The entry stores an image path, and a fixed host string is put in front of it.
		String url = new String("http://panel.example" + avmFunItem.small_image);
		// Loads the image with both memory and file caching and shows the progress view until it
		// is done.
		aq.id(R.id.detailLogoImageView).progress(R.id.detailLogoProgress).image(url, true, true);
		
		// A language of 0 picks the Turkish fields, and any other value picks the _eng ones.
		if (language == 0) {
			aq.id(R.id.titleTextView).text(avmFunItem.title);
			aq.id(R.id.explanationTextView).text(avmFunItem.explanation);
		} else {
			aq.id(R.id.titleTextView).text(avmFunItem.title_eng);
			aq.id(R.id.explanationTextView).text(avmFunItem.explanation_eng);
		}

		
		Integer storeid = avmFunItem.storeid;
		// -1000 marks an item without a linked store
		if (storeid == -1000) {
			aq.id(R.id.goToStoreButton).gone();
		}else{
			aq.id(R.id.goToStoreButton).visible();
		}
	}

	@Override
	protected void parseBundleExtras() {
		Bundle extras = getIntent().getExtras();
		// Index into the record's funitems list, as sent by the list screen.
		selected_item_index = extras.getInt("SelectedItemIndex");		
		selected_avm_id = extras.getInt("SelectedAvmId");
	}

	@Override
	protected void setNecessaryMembers() {		
		
		// Needs selected_avm_id and selected_item_index to have been read by parseBundleExtras
		// already.
		avmItem = AvmItem.getOne(selected_avm_id);
		itemList = avmItem.funitems();
		avmFunItem = itemList.get(selected_item_index);

		
		// Hides the separator when the explanation is null or empty.
		if (avmFunItem.explanation == null || avmFunItem.explanation.length() == 0) {
			aq.id(R.id.secondSeperator).gone();
		}
		
		aq.id(R.id.goToNavigation).gone();
		aq.id(R.id.deadlineTextView).gone();
		aq.id(R.id.thirdSeperator).gone();
		// AQuery finds these handlers by name through reflection, so the methods must stay public
		// and take a View.
		aq.id(R.id.goToStoreButton).clicked(this, "onStoreTapped");
		aq.id(R.id.goToFloorPlan).visible().clicked(this, "goToFloorPlanButtonClicked");
		
		
	}

	private void shareViaFacebook() {		
		String descString = avmFunItem.explanation + "\n";
		String imageString = "http://panel.example" + avmFunItem.big_image;
		// A false result from the base share method leads to the share_connect toast.
		if (!super.shareViaFacebook(avmFunItem.title, avmFunItem.avmitem.name, "http://www.mall.example", descString, imageString)) {
			SyToaster.showLong(this,getString(R.string.share_connect));
		}

	}

	private void shareViaTwitter() {		
		super.shareViaTwitter(avmFunItem.title);
	}

	private void shareViaMail() {		
		String mailSubject = avmFunItem.avmitem.name + ": " + avmFunItem.title;
		String mailBody = avmFunItem.explanation + "\n\n ";
		super.shareViaMail(mailSubject, mailBody);
	}
	
	public void goToFullScreenView(View v) {
		// Opens the full-screen view only when a big image path exists.
		if (avmFunItem.big_image != null && avmFunItem.big_image.length() > 0) {
			super.openBigImage(avmFunItem.big_image, true);
		}
	}
	
	public void goToFloorPlanButtonClicked(View v) {
		// Passes the same avm id and index so the floor plan screen can look the entry up again.
		Intent intent = new Intent(getApplicationContext(), AvmFunFloorPlanActivity.class);
		intent.putExtra("SelectedAvmId", selected_avm_id);
		intent.putExtra("SelectedItemIndex", selected_item_index);
		startActivity(intent);
	}
	
	public void onStoreTapped(View v) {
		Intent intent = new Intent(getApplicationContext(), AvmStoreDetailActivity.class);
		// Sends the entry's storeid. The button only shows when updateItem finds a storeid other
		// than -1000.
		intent.putExtra("StarterActivity", 5);
		intent.putExtra("SelectedStoreId", avmFunItem.storeid);
		startActivity(intent);
	}

}
