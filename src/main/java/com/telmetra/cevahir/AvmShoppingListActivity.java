/*
 * Shows and edits the shopping list kept for one mall: the mall loaded from the SelectedAvmId
 * extra is the owner passed to every fetch, delete and add of ShoppingListItem, and each fetch
 * installs a new adapter.
 */
package com.telmetra.cevahir;

import android.os.Bundle;

import com.telmetra.cevahir.adapter.ShoppingListArrayAdapter;
import com.telmetra.cevahir.base.ShoppingListActivity;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.ShoppingListItem;

public class AvmShoppingListActivity extends ShoppingListActivity<AvmItem>
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setReturnActivity(AvmActivity.class);
	}
	
	@Override
	protected void parseBundleExtras()
	{
		selected_id = getIntent().getExtras().getInt("SelectedAvmId");
		// Every other method passes item along, so it is loaded here first.
		item = AvmItem.getOne(selected_id);
	}

	@Override
	protected void retrieveAllShoppingListItems()
	{
		shoppingList = ShoppingListItem.getAll(item);
		adapter = new ShoppingListArrayAdapter(this, shoppingList);
		setListAdapter(adapter);
	}

	@Override
	protected void deleteShoppingListItems(Boolean delete_all)
	{
		ShoppingListItem.deleteItems(item, delete_all);		
	}

	@Override
	protected void addShoppingListItem(String text)
	{
		ShoppingListItem.addItem(text, false, item);	
	}
}
