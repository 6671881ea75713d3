/*
 * Base screen for a shopping list that subclasses store and load; this class handles the menus and
 * sharing. onStart reloads the list each time the screen becomes visible, and add and delete
 * actions reload it right after changing it. The share and trash buttons open context menus whose
 * choices send the list by mail, Facebook or SMS, or delete selected or all items. The add action
 * opens a dialog whose OK button passes the typed text to addShoppingListItem.
 */
package com.telmetra.cevahir.base;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.adapter.ShoppingListArrayAdapter;
import com.telmetra.cevahir.model.ShoppingListItem;
import com.telmetra.cevahir.social.FacebookShare;
import com.telmetra.cevahir.support.SyToaster;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class ShoppingListActivity<T> extends SyBaseListActivity  {
    
	public static final int NEW_ITEM_DIALOG = 0; 
	public static final int SHARE_DIALOG = 1; 
	public static final int TRASH_DIALOG = 2;
	protected T item;
	protected int selected_id;
	protected ShoppingListArrayAdapter adapter;
  /**
   * Filled by retrieveAllShoppingListItems; every share method reads it, so it must be loaded
   * before a share runs.
   */
  protected List<ShoppingListItem> shoppingList;		
  
  protected FacebookShare shareOnFacebook;
  
  protected EditText editText;
  /**
   * Reassigned in onCreateDialog, where it ends up holding the cancel button; the OK listener
   * still works because it reads editText, not this field.
   */
  protected Button button;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
  		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setContentView(R.layout.shopping_list);
      parseBundleExtras();
      
      ImageButton share = (ImageButton) findViewById(R.id.shareButton);
      registerForContextMenu(share);
      ImageButton trash = (ImageButton) findViewById(R.id.trashButton);
      registerForContextMenu(trash);
  }
  
  protected abstract void parseBundleExtras();
 
  @Override
  public void onStart(){
  	super.onStart();
  	// Reloading here rather than in onCreate refreshes the list whenever the screen returns to the
  	// foreground.
  	retrieveAllShoppingListItems();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The add item uses SHARE_DIALOG (1) as its menu id; onOptionsItemSelected maps that id to the
    // new-item dialog.
    menu.add(0, SHARE_DIALOG, 0, R.string.add)
    .setIcon(R.drawable.shoppinglist_plus).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case SHARE_DIALOG:
    	showDialog(NEW_ITEM_DIALOG);
			return true;
    default:
      return super.onOptionsItemSelected(item);
    }      
  }
  
  @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	   super.onCreateContextMenu(menu, v, menuInfo);
	   MenuInflater inflater = getMenuInflater();
	   // Ids 1 and 2 are written onto the share and trash buttons by shareTapped and trashTapped
	   // just before the menu opens, and choose which menu is inflated.
	   if (v.getId() == 1) {
		   menu.setHeaderTitle(R.string.share);
		   inflater.inflate(R.menu.shopping_share_selection, menu);
	   } else if (v.getId() == 2) {
		   menu.setHeaderTitle(R.string.delete);
		   inflater.inflate(R.menu.trash_selection, menu); 
	   }
	}
  
  @Override
  public boolean onContextItemSelected(android.view.MenuItem mitem) {
		// Being offline only shows a warning; the chosen action still runs afterwards.
		if (!isOnline()){
			callNoInternetCondition();
		}  
	  switch (mitem.getItemId()) {
	  case R.id.mail:
	  	shareViaMail();
			return true;
	  case R.id.facebook:
	  	shareViaFacebook();
			return true; 
	  case R.id.sms:
		  shareViaSMS();
			return true; 
	  case R.id.delete_selected:
	  	deleteSelected();
			return true;
	  case R.id.delete_all:
	  	deleteAll();
			return true;
	  default:
	    return super.onContextItemSelected(mitem);
	  }  
	}

  protected abstract void retrieveAllShoppingListItems();
	protected abstract void addShoppingListItem(String editTextString);
	protected abstract void deleteShoppingListItems(Boolean all);
  
  /**
   * Delete then reload so the list shows only the items that remain.
   */
  private void deleteSelected(){
  	deleteShoppingListItems(false);
  	retrieveAllShoppingListItems();
  }
  
  private void deleteAll(){
  	deleteShoppingListItems(true);
  	retrieveAllShoppingListItems();
  }
  
  private void shareViaFacebook(){
		if (shareOnFacebook == null){
			shareOnFacebook = new FacebookShare(this);
		}
		
		Bundle params = new Bundle();
		// The title is "Listem: " plus the current moment as day-month-year and 24-hour time, with
		// a newline.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
    String dateAsString = format.format(new Date());
    String shareeTitle = new String("Listem: " + dateAsString + "\n");
    String shareeExp = new String();		
    // Each item gets its own line, and checked items get " ( alındı )" before the newline, so a
    // checked "Milk" and an unchecked "Bread" give "Milk ( alındı )\nBread\n".
    for (ShoppingListItem listItem : shoppingList) {
  		shareeExp = shareeExp + listItem.item_content;
			if (listItem.item_checked){
				shareeExp = shareeExp + " ( alındı )" + "\n";
			}
			else{
				shareeExp = shareeExp + "\n";
			}
		}
		
		params.putString("name", shareeTitle);
		params.putString("caption", "ShoppingMall"); 
		params.putString("link", "www.shoppingmall.example"); 
		params.putString("description", shareeExp);
		params.putString("picture", "http://panel.example/images/listem.png");
		try {
			params.putString("actions", new JSONStringer().object().key("name").value("ShoppingMall").key("link").value("www.shoppingmall.example")
					.endObject().toString() );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A false result from startShare shows a toast asking the user to connect.
		if(!shareOnFacebook.startShare(params)){
			SyToaster.showLong(this, getString(R.string.share_connect));
		}
			
	}
  
  private void shareViaSMS(){
  	
    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
    String dateAsString = format.format(new Date());
    String sharee = new String("Listem: " + dateAsString + "\n");

    for (ShoppingListItem listItem : shoppingList) {
  		sharee = sharee + listItem.item_content;
			if (listItem.item_checked){
				sharee = sharee + " ( alındı )" + "\n";
			}
			else{
				sharee = sharee + "\n";
			}
		}
    // An smsto: URI with no number leaves the recipient to the messaging app; the text travels in
    // the sms_body extra.
    Uri uri = Uri.parse("smsto:");
    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

    intent.putExtra("sms_body", sharee); 
    startActivity(intent);
  }

	private void shareViaMail(){
	SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
  String dateAsString = format.format(new Date());

  String shareeTitle = new String("Listem: " + dateAsString + "\n");
	String shareeExp = new String();
	for (ShoppingListItem listItem : shoppingList) {
		shareeExp = shareeExp + listItem.item_content;
		if (listItem.item_checked){
			shareeExp = shareeExp + " ( alındı )" + "\n";
		}
		else{
			shareeExp = shareeExp + "\n";
		}
	}
  		
	Intent msg = new Intent(Intent.ACTION_SEND);
	msg.setType("message/rfc822");
	String mailSignature = getString(R.string.sentByAndroidApp);
	msg.putExtra(Intent.EXTRA_EMAIL, new String[] { });
	msg.putExtra(Intent.EXTRA_SUBJECT, shareeTitle);
	// A blank line separates the list from the signature.
	msg.putExtra(Intent.EXTRA_TEXT, shareeExp + "\n" + mailSignature);
		startActivity(Intent.createChooser(msg, getString(R.string.sendMail)));			
	}
	
	public void shareTapped(View v){
		v.setId(1);
		openContextMenu(v);
	}
	
	public void trashTapped(View v){
		v.setId(2);
		openContextMenu(v);
	}
	
  @Override
  protected Dialog onCreateDialog(int id) {
    // Android calls this once per id and keeps the returned dialog for later showDialog calls, so
    // the buttons hide it rather than dismiss it and the same instance comes back.
    Dialog dialog = new Dialog(this);
    switch (id) {
    	case NEW_ITEM_DIALOG:
    		final Dialog editDialog = dialog;
        dialog.setContentView(R.layout.shopping_list_edit);
        dialog.setTitle(getString(R.string.new_shopping_list_item));
        editText = (EditText)dialog.findViewById(R.id.shoppingListEditText);

        button = (Button) dialog.findViewById(R.id.shoppingListOkButton);
            button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The typed text is passed as is, empty included; the list is reloaded and
                    	// the field cleared before the dialog hides.
                    	addShoppingListItem(editText.getText().toString());
                    	retrieveAllShoppingListItems();
                    	editText.setText("");
                    	editDialog.hide();
                    }
            });     
         button = (Button) dialog.findViewById(R.id.shoppingListCancelButton);
         button.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 editDialog.hide();
                 }
         });
         break;
    default:
      dialog = null;
    }
    return dialog;
  }
	
}
