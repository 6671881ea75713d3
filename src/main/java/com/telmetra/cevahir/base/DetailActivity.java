/*
 * Base screen for paging through a list of items one at a time, with left and right arrows and a
 * share button whose context menu offers sharing choices. Subclasses fill itemList and
 * selected_item_index in parseBundleExtras and setNecessaryMembers, and draw the current item in
 * updateItem. onCreate calls these in that order after the views are found, then greys out the
 * arrows at the ends. Arrow clicks adjust button state through arrangeIndex before moving the
 * index, and the share helpers build mail, Facebook and Twitter payloads.
 */
package com.telmetra.cevahir.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.social.FacebookShare;
import com.telmetra.cevahir.social.TwitterShare;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class DetailActivity<T> extends SyBaseActivity {

	protected static final int SHARE_DIALOG = 1;
	private ImageView leftButton;
	private ImageView rightButton;
	protected FacebookShare shareOnFacebook;
	protected TwitterShare shareOnTwitter;
	protected AQuery aq;
	
	protected List<T> itemList;
	/**
	 * Index into itemList of the item shown; it stays between 0 and itemList.size()-1 only because
	 * the arrow at each end is made unclickable.
	 */
	protected int selected_item_index; 
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.detail);
	    leftButton = (ImageView) findViewById(R.id.leftButton);
	    rightButton = (ImageView) findViewById(R.id.rightButton);
			Button share = (Button) findViewById(R.id.shareButton);
	    registerForContextMenu(share);
	    aq = new AQuery(this);
	    parseBundleExtras();
	    setNecessaryMembers();
	    // Must run after setNecessaryMembers, since it reads itemList and the starting index.
	    disableButtons();
	    updateItem();
  }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	   super.onCreateContextMenu(menu, v, menuInfo);
	   MenuInflater inflater = getMenuInflater();
	   // Id 1 is the marker onShareTapped writes onto the share button before opening the menu, so
	   // only that view gets the share choices.
	   if (v.getId() == 1) {
		   menu.setHeaderTitle(R.string.share);
		   inflater.inflate(R.menu.share_selection, menu);
	   }
	}
	
  protected void shareViaMail(String mailSubject, String mailBody){	
		Intent msg = new Intent(Intent.ACTION_SEND);
		msg.setType("message/rfc822");
		String mailSignature = getString(R.string.sentByAndroidApp);
		// An empty recipient array leaves the address to the user in the chosen mail app; the
		// signature is appended straight after the body with no separator.
		msg.putExtra(Intent.EXTRA_EMAIL, new String[] { });
		msg.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		msg.putExtra(Intent.EXTRA_TEXT, mailBody + mailSignature);
			startActivity(Intent.createChooser(msg, getString(R.string.sendMail)));			
	}
	
	protected boolean shareViaFacebook(String title, String avm_name, String avm_web, String descString, String imageString){
		if (shareOnFacebook == null){
			shareOnFacebook = new FacebookShare(this);
		}
		
		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("caption", title); 
		params.putString("link", avm_web); 
		params.putString("description", descString);
		params.putString("picture", imageString);
		try {
			// actions holds a JSON object like {"name":avm_name,"link":avm_web}; if building it
			// throws, the key is left out and the share still starts.
			params.putString("actions", new JSONStringer().object().key("name").value(avm_name).key("link").value(avm_web)
					.endObject().toString() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		// Returns whatever startShare reports; the caller decides what false means.
		return shareOnFacebook.startShare(params);
	}
	
	protected void shareViaTwitter(String title){
		if (shareOnTwitter==null){
			shareOnTwitter = new TwitterShare(this);
		}
		String twitMsg = title;
		
		// Titles over 120 characters are cut to 120 plus "...", so a 130-character title becomes
		// 123; with the 14-character hashtag prefix and two trailing spaces the post is 139
		// characters.
		if (twitMsg.length() > 120){
			twitMsg = twitMsg.substring(0, 120);
			twitMsg = twitMsg + "...";
		}
		
		String twitToPost = "#ShoppingMall " + twitMsg + "  "; 

		shareOnTwitter.startShare(twitToPost);
	}
	
	protected abstract void parseBundleExtras();
	protected abstract void setNecessaryMembers();
	protected abstract void updateItem();
	
	public void onShareTapped(View v){
		// Overwrites the view's id with 1 so onCreateContextMenu recognises it as the share
		// button.
		v.setId(1);
		openContextMenu(v);
	}
	
	public void leftButtonClicked(View v){
		// Button state is adjusted from the old and new index before the index changes; there is
		// no bounds check here, the disabled end arrows are what stop moves past the list.
		arrangeIndex(selected_item_index, selected_item_index-1);
		selected_item_index = selected_item_index - 1;
		updateItem();
	}
	
	public void rightButtonClicked(View v){
		arrangeIndex(selected_item_index, selected_item_index+1);
		selected_item_index = selected_item_index + 1;
		updateItem();
	}
	
	protected void disableButtons(){
		if (selected_item_index == 0){
			leftButton.setImageResource(R.drawable.sol_ok_disabled);
			leftButton.setClickable(false);
		}
		// With a single item, index 0 is also the last index, so both arrows end up disabled.
		if (selected_item_index == (itemList.size() -1)){
			rightButton.setImageResource(R.drawable.sag_ok_disabled);
			rightButton.setClickable(false);
		}
	}
	
	/**
	 * Only toggles an arrow when a move reaches or leaves an end: with five items (max_index 4), 0
	 * to 1 re-enables left, 1 to 0 disables it, 4 to 3 re-enables right, 3 to 4 disables it; moves
	 * in the middle change nothing.
	 */
	protected void arrangeIndex(int oldIndex, int newIndex){
		int max_index = itemList.size()-1;

		if (oldIndex == 0 && newIndex == 1){
			leftButton.setImageResource(R.drawable.sol_ok);
			leftButton.setClickable(true);
		}
		if (oldIndex == 1 && newIndex == 0 ){
			leftButton.setImageResource(R.drawable.sol_ok_disabled);
			leftButton.setClickable(false);
		}
		if (oldIndex == max_index && newIndex == max_index-1){
			rightButton.setImageResource(R.drawable.sag_ok);
			rightButton.setClickable(true);
		}
		if (oldIndex == max_index-1 && newIndex == max_index){
			rightButton.setImageResource(R.drawable.sag_ok_disabled);
			rightButton.setClickable(false);
		}
	}

}
