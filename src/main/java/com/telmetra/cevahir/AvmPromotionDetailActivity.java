/*
 * Shows one promotion of a mall and offers mail, Facebook and Twitter sharing and a jump to the
 * promoting store. parseBundleExtras reads the mall and promotion ids, setNecessaryMembers loads
 * and date-sorts the mall's promotions and finds the selected one's index, and updateItem fills
 * the views from itemList at selected_item_index. avmPromotionItem holds the promotion on screen
 * for the share, image and store actions.
 */
package com.telmetra.cevahir;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.telmetra.cevahir.analytics.AnalyticsTracker;
import com.telmetra.cevahir.base.DetailActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmPromotionItem;
import com.telmetra.cevahir.support.DateComparator;
import com.telmetra.cevahir.support.SyToaster;

import java.util.Collections;

public class AvmPromotionDetailActivity extends DetailActivity<AvmPromotionItem>
{
	private AvmItem avmItem;
	private AvmPromotionItem avmPromotionItem;
	
	// selected item
	private int selected_item_id;
	private int selected_avm_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmGuncelListActivity.class);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Dereferences avmPromotionItem, so the selected promotion must already have been found by
		// this point.
		AnalyticsTracker.trackEvent(this, "Promotion Detail Visited", avmPromotionItem.title);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean isHandled = true;
		// The no-internet handler runs but does not stop the share; the switch below still
		// executes.
		if(! isOnline())
			callNoInternetCondition();
		
		switch(item.getItemId())
		{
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
				isHandled = super.onContextItemSelected(item);
		}
		
		return isHandled;
	}
	
	@Override
	protected void updateItem()
	{
		avmPromotionItem = itemList.get(selected_item_index);
		
		String url = new String("http://images.example" + avmPromotionItem.small_image);
		aq.id(R.id.detailLogoImageView).progress(R.id.detailLogoProgress).image(url, true, true);
		aq.id(R.id.titleTextView).text(avmPromotionItem.title);
		aq.id(R.id.explanationTextView).text(avmPromotionItem.explanation);
		
		// hide "go to store" button when the store id is -1000
		Integer storeid = avmPromotionItem.storeid;
		if(storeid == -1000)
			aq.id(R.id.goToStoreButton).gone();
		else
			aq.id(R.id.goToStoreButton).visible();
	}

	@Override
	protected void parseBundleExtras()
	{
		Bundle extras = getIntent().getExtras();
		selected_item_id = extras.getInt("SelectedItemId");
		selected_avm_id = extras.getInt("SelectedAvmId");
	}

	@Override
	protected void setNecessaryMembers()
	{
		selected_item_index = -1;
		
		avmItem = AvmItem.getOne(selected_avm_id);
		itemList = avmItem.promotionitems();
		// Sorted with the same DateComparator as the list screen, then searched by promotionid;
		// for example, promotions with ids 5 and 9 in date order give index 1 for selected id 9.
		Collections.sort(itemList, new DateComparator());

		for(int i = 0; i < itemList.size(); i++)
		{
			AvmPromotionItem item = itemList.get(i);
			if(item.promotionid == selected_item_id)
			{
				avmPromotionItem = item;
				selected_item_index = i;
				break;
			}
		}
		
		// An id that is not among the mall's promotions closes the screen.
		if(selected_item_index < 0)
			finish();
		
		aq.id(R.id.deadlineTextView).gone();
		aq.id(R.id.thirdSeperator).gone();
		// The handler is bound by its name, so renaming onStoreTapped breaks the button.
		aq.id(R.id.goToStoreButton).clicked(this, "onStoreTapped");
	}
	
	private void shareViaFacebook()
	{
		String descString = avmPromotionItem.explanation + "\n" + avmPromotionItem.start_time + " - " + avmPromotionItem.end_time;
		String imageString = "http://images.example" + avmPromotionItem.big_image;
		
		// A false return from the base share shows the connect prompt as a toast.
		if(! super.shareViaFacebook(avmPromotionItem.title, avmPromotionItem.avmitem.name, "http://www.shop.example", descString, imageString))
			SyToaster.showLong(this, getString(R.string.share_connect));
	}

	private void shareViaTwitter()
	{
		super.shareViaTwitter(avmPromotionItem.title);	
	}
	
	private void shareViaMail()
	{
		String mailSubject = avmPromotionItem.avmitem.name + ": " + avmPromotionItem.title;
		String mailBody = avmPromotionItem.explanation + "\n\n " + avmPromotionItem.start_time + " - " + avmPromotionItem.end_time + " \n\n";
		
		super.shareViaMail(mailSubject, mailBody);
	}
	
	public void goToFullScreenView(View v) 
	{
		// Without a big image the tap does nothing.
		if(avmPromotionItem.big_image != null && avmPromotionItem.big_image.length() > 0)
			super.openBigImage(avmPromotionItem.big_image, true);
	}
	
	public void onStoreTapped(View v)
	{
		Intent intent = new Intent(getApplicationContext(), AvmStoreDetailActivity.class);
		intent.putExtra("StarterActivity", 4);
		intent.putExtra("SelectedStoreId", avmPromotionItem.storeid);
		startActivity(intent);
	}
}
