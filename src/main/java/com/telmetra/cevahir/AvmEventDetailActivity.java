/*
 * Shows one mall event and lets the user share it by mail, Facebook or Twitter. It fills in the
 * DetailActivity hooks: the event and mall ids come from the intent, and setNecessaryMembers loads
 * the mall's events sorted by DateComparator and finds the position of the requested event.
 * updateItem then shows the event at that position, and the store button, deadline and third
 * separator are hidden.
 */
package com.telmetra.cevahir;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.DetailActivity;
import com.telmetra.cevahir.model.AvmEventItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.support.DateComparator;
import com.telmetra.cevahir.support.SyToaster;

import java.util.Collections;

public class AvmEventDetailActivity extends DetailActivity<AvmEventItem> {
	private int selected_avm_id;
	private int selected_item_id;
	private AvmEventItem avmEventItem;
	private AvmItem avmItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmGuncelListActivity.class);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "Event Detail Visited", avmEventItem.title);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// When offline this only adds the notice; the chosen share action still runs afterwards.
		if (!isOnline()) callNoInternetCondition();
		switch (item.getItemId()) {
			case R.id.mail:
				shareViaMail();
				return true;
			case R.id.facebook:
				shareViaFacebook();
				return true;
			case R.id.twitter:
				shareViaTwitter();
				return true;
			default:
				return super.onContextItemSelected(item);
		}		
	}
	@Override
	protected void updateItem() {
		// Depends on selected_item_index from setNecessaryMembers. It stores the event in
		// avmEventItem, which onStart and the share methods read.
		avmEventItem = itemList.get(selected_item_index);
		String url = new String("http://images.example" + avmEventItem.small_image);
		aq.id(R.id.detailLogoImageView).progress(R.id.detailLogoProgress).image(url, true, true);
		aq.id(R.id.titleTextView).text(avmEventItem.title);
		aq.id(R.id.explanationTextView).text(avmEventItem.explanation);
	}
	
	@Override
	protected void parseBundleExtras() {
		Bundle extras = getIntent().getExtras();
		selected_item_id = extras.getInt("SelectedItemId");
		selected_avm_id = extras.getInt("SelectedAvmId");
	}
	
	@Override
	protected void setNecessaryMembers() {
		AvmEventItem item;
		// -1 means not found until the loop matches an eventid. The index refers to the sorted
		// list, which is why sorting comes first.
		selected_item_index = -1;
		avmItem = AvmItem.getOne(selected_avm_id);
		itemList = avmItem.eventitems();
        Collections.sort(itemList, new DateComparator());
		for (int i = 0; i < itemList.size(); i++) {
			item = itemList.get(i);
			if (item.eventid == selected_item_id) {
				avmEventItem = item;
				selected_item_index = i;
				break;
			}
		}
		
		// An id that is not among the mall's events ends the screen. finish does not return early,
		// so the hide calls below still run.
		if (selected_item_index < 0) {
			finish();
		}		
		aq.id(R.id.goToStoreButton).gone();
		aq.id(R.id.deadlineTextView).gone();
		aq.id(R.id.thirdSeperator).gone();
	}
	

	private void shareViaFacebook() {
		// String.valueOf turns a null explanation into the text null instead of failing. For
		// example, explanation Sale, start 10:00 and end 18:00 give Sale, a line break, then 10:00
		// - 18:00.
		String descString = new StringBuilder(String.valueOf(avmEventItem.explanation)).append("\n").append(avmEventItem.start_time).append(" - ").append(avmEventItem.end_time).toString();
		String imageString = "http://images.example" + avmEventItem.big_image;
		// If the base share returns false, the share_connect text is shown as a long toast.
		if (!super.shareViaFacebook(avmEventItem.title, avmEventItem.avmitem.name, "http://www.shoppingcenter.example", descString, imageString))
			SyToaster.showLong(this, getString(R.string.share_connect));
	}
	
	private void shareViaTwitter () {
		super.shareViaTwitter(avmEventItem.title);
	}
	
	private void shareViaMail () {
		// The subject is the mall name, a colon and the title, such as Mall: Concert. The body is
		// the explanation, a blank line, the time range and another blank line.
		String mailSubject = new StringBuilder(String.valueOf(avmEventItem.avmitem.name)).append(": ").append(avmEventItem.title).toString();
		String mailBody = new StringBuilder(String.valueOf(avmEventItem.explanation)).append("\n\n ").append(avmEventItem.start_time).append(" - ").append(avmEventItem.end_time).append(" \n\n").toString();
		super.shareViaMail(mailSubject, mailBody);
	}
	
	public void goToFullScreenView(View v) {
		// Opens only when a non-empty big image path exists.
		if (avmEventItem.big_image != null && avmEventItem.big_image.length() > 0)
			super.openBigImage(avmEventItem.big_image, true);
	}
	
}
