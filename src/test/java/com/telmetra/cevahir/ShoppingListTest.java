/*
 * Exercises the shopping list end to end: adding through the options-menu dialog, ticking,
 * editing, sharing by mail, SMS and Facebook, and the two delete choices. items reads the saved
 * entries back through the rows helper, and row fills the ListView so that its child views exist
 * to be clicked. share and trash both open a menu whose entries choose picks by position.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telmetra.cevahir.model.ShoppingListItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The shopping list. */
public class ShoppingListTest extends AppTestBase {

	@Test
	public void itemsAreAddedTickedEditedSharedAndDeleted() {
		AvmShoppingListActivity list = openFromHub("Shopping list", AvmShoppingListActivity.class);
		add(list, "Milk");
		add(list, "Bread");
		assertEquals(Arrays.asList("Milk", "Bread"), items(list));

		// Ticks Milk; a ticked item is shared with the " ( alındı )" suffix.
		row(list, 0).findViewById(R.id.shoppingListCheckIcon).performClick();
		// Tapping an item's text opens the same dialog as adding it, for editing.
		row(list, 1).findViewById(R.id.shoppingListTextView).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.shoppingListEditText)).setText("Brown bread");
		edit.findViewById(R.id.shoppingListOkButton).performClick();
		assertEquals(Arrays.asList("Milk", "Brown bread"), items(list));

		View share = list.findViewById(R.id.shareButton);
		View trash = list.findViewById(R.id.trashButton);
		Intent mail = choose(list, share, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Milk ( alındı )\nBrown bread\n\n" + list.getString(R.string.sentByAndroidApp), mail.getStringExtra(Intent.EXTRA_TEXT));
		// Entry 1 sends an SMS to no recipient; its body starts with "Listem:" and a line of
		// digits, colons, spaces and dashes, then lists the items.
		Intent sms = choose(list, share, 1);
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").matches("Listem: [0-9: -]+\nMilk \\( alındı \\)\nBrown bread\n"));
		// Entry 2 is Facebook; with no active session, it asks to connect first.
		choose(list, share, 2);
		assertEquals(list.getString(R.string.share_connect), toastText());

		// Trash entry 0 removes only the ticked items, here Milk; entry 1 empties the list.
		choose(list, trash, 0);
		assertEquals(Arrays.asList("Brown bread"), items(list));
		choose(list, trash, 1);
		assertEquals(0, items(list).size());
	}

	private static void add(AvmShoppingListActivity list, String item) {
		// Menu item 1 opens the add dialog.
		shadowOf(list).clickMenuItem(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.shoppingListEditText)).setText(item);
		dialog.findViewById(R.id.shoppingListOkButton).performClick();
	}

	private static View row(AvmShoppingListActivity list, int position) {
		ListView view = list.getListView();
		// Without populating, the ListView has no children; getChildAt counts from the first
		// visible row.
		shadowOf(view).populateItems();
		return view.getChildAt(position);
	}

	private static Intent choose(AvmShoppingListActivity list, View button, int entry) {
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		return shadowOf(list).getNextStartedActivity();
	}

	/** What the list shows, read back from the database as the list itself reads it. */
	private static List<String> items(AvmShoppingListActivity list) {
		return rows(list, (ShoppingListItem item) -> item.item_content);
	}
}
