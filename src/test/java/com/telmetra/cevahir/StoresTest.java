/*
 * Opens the store list from the hub and checks the list, the categories, the eating places and the
 * store detail. openStores waits until the server's store version 2 has replaced the bundled
 * version 1 and the list shows all 13 stores, so every test that uses it starts after the
 * download. names reads the store names from the list adapter in display order, and sections reads
 * the adapter's index letters. The search field filters the list asynchronously, so each filter is
 * awaited on the row count.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.telmetra.cevahir.adapter.CategoryArrayAdapter;
import com.telmetra.cevahir.adapter.NavigationStoreArrayAdapter;
import com.telmetra.cevahir.model.AvmCategoryItem;
import com.telmetra.cevahir.model.AvmItem;
import com.telmetra.cevahir.model.AvmStoreItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store list, categories, eating places and the store detail. */
public class StoresTest extends AppTestBase {

	@Test
	public void theStoreListDownloadsNewerStoresAndCategoriesAndFilters() {
		AvmStoreListActivity list = openStores();
		assertEquals(2, AvmItem.getOne(1).store_version);
		assertEquals(6, AvmCategoryItem.getAll(AvmItem.getOne(1)).size());
		List<String> names = names(list);
		assertTrue(names.contains("New Balance"));
		assertFalse(names.contains("Old Toys"));
		// The download adds New Balance and drops Old Toys, taking the list from the 12 bundled
		// stores to 13.
		assertEquals(13, names.size());
		// One section for each initial letter that occurs, in alphabetical order; letters with no
		// store, such as D, have none.
		assertEquals(Arrays.asList("A", "B", "C", "E", "I", "J", "M", "N", "P", "S"), sections(list));

		((EditText) list.findViewById(R.id.storeListSearchView)).setText("b");
		// Lowercase "b" matches only names that begin with B: New Balance, which has a B inside,
		// is left out.
		waitFor(() -> names(list).size() == 2);
		assertEquals(Arrays.asList("Bershka", "Burger Place"), names(list));
	}

	@Test
	public void withTheCurrentVersionNoStoreIsSentAgain() {
		AvmStoreListActivity list = openStores();
		// Store 10 is New Balance; deleting it locally after version 2 is stored shows that
		// reopening asks for nothing already held, so it stays missing and 12 remain.
		AvmStoreItem.getOne(10).delete();
		AvmActivity hub = openHub();
		tapText(hub, "Stores");
		AvmStoreListActivity again = follow(hub, AvmStoreListActivity.class);
		waitFor(() -> again.getListAdapter() != null);
		assertEquals(12, names(again).size());
		assertFalse(names(again).contains("New Balance"));
	}

	@Test
	public void offlineTheStoreListShowsTheStoredStores() {
		AvmActivity hub = openHub();
		// Offline, the bundled version 1 stays, Old Toys included.
		goOffline();
		tapText(hub, "Stores");
		AvmStoreListActivity list = follow(hub, AvmStoreListActivity.class);
		assertTrue(names(list).contains("Old Toys"));
		assertEquals(1, AvmItem.getOne(1).store_version);
	}

	@Test
	public void aCategoryListsItsStores() {
		AvmStoreListActivity list = openStores();
		// Menu item 1 opens the category list; row 5 of its six categories is Shoes.
		shadowOf(list).clickMenuItem(1);
		AvmCategoryListActivity categories = follow(list, AvmCategoryListActivity.class);
		assertEquals("Shoes", ((CategoryArrayAdapter.Category) categories.getListAdapter().getItem(5)).name);
		tapRow(categories, 5);
		AvmStoreListActivity shoes = follow(categories, AvmStoreListActivity.class);
		assertEquals(Arrays.asList("Adidas", "Ecco Shoes", "New Balance"), names(shoes));
	}

	@Test
	public void theEatingButtonListsTheStoresOfTheEatingCategories() {
		AvmActivity hub = openHub();
		tapText(hub, hub.getString(R.string.eatings));
		AvmStoreListActivity eating = follow(hub, AvmStoreListActivity.class);
		// Only the stores of the eating categories are listed, and they arrive asynchronously.
		waitFor(() -> names(eating).size() == 4);
		assertEquals(Arrays.asList("Burger Place", "Coffee Corner", "Juice Bar", "Pizza Napoli"), names(eating));
	}

	@Test
	public void theDetailShowsFilledRowsAndWalksTheFilteredList() {
		AvmStoreListActivity list = openStores();
		((EditText) list.findViewById(R.id.storeListSearchView)).setText("b");
		waitFor(() -> names(list).size() == 2);
		// Row 0 of the filtered list is Bershka; the detail walks that filtered list, not the full
		// one.
		tapRow(list, 0);
		AvmStoreDetailActivity detail = follow(list, AvmStoreDetailActivity.class);
		assertEquals("Bershka", text(detail, R.id.storeDetailNameTextView));
		assertEquals("Ground floor", text(detail, R.id.storeDetailFloorTextView));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.phoneLayout).getVisibility());
		// Rows whose value the store lacks are hidden, so Bershka shows a phone row and no mail
		// row.
		assertEquals(View.GONE, detail.findViewById(R.id.mailLayout).getVisibility());
		// The first item has no previous store, so Left is disabled.
		assertFalse(detail.findViewById(R.id.leftButton).isClickable());
		FullScreenImageActivity logo = tap(detail, R.id.detailLogoImageView, FullScreenImageActivity.class);
		assertEquals("http://stores.example/logos/2.png", logo.getIntent().getStringExtra("RequestedBigImageURL"));

		tap(detail, R.id.rightButton);
		assertEquals("Burger Place", text(detail, R.id.storeDetailNameTextView));
		assertEquals("2nd floor", text(detail, R.id.storeDetailFloorTextView));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mailLayout).getVisibility());
		// Burger Place is the last of the two filtered stores, so Right is disabled and Left
		// enabled.
		assertFalse(detail.findViewById(R.id.rightButton).isClickable());
		assertTrue(detail.findViewById(R.id.leftButton).isClickable());
	}

	@Test
	public void aStoreFoundByALowercaseIOpensItsOwnDetail() {
		AvmStoreListActivity list = openStores();
		((EditText) list.findViewById(R.id.storeListSearchView)).setText("i");
		waitFor(() -> names(list).size() == 1);
		tapRow(list, 0);
		// The tapped filtered position has to map to Iris Optik itself, not to the store at that
		// position in the full list.
		assertEquals("Iris Optik", text(follow(list, AvmStoreDetailActivity.class), R.id.storeDetailNameTextView));
	}

	private static AvmStoreListActivity openStores() {
		AvmActivity hub = openHub();
		tapText(hub, "Stores");
		AvmStoreListActivity list = follow(hub, AvmStoreListActivity.class);
		// Waits for all three: the new version stored, the adapter set and the 13 downloaded rows
		// shown.
		waitFor(() -> AvmItem.getOne(1).store_version == 2 && list.getListAdapter() != null && names(list).size() == 13);
		return list;
	}

	static List<String> names(android.app.ListActivity list) {
		return rows(list, (AvmStoreItem store) -> store.name);
	}

	private static List<String> sections(AvmStoreListActivity list) {
		List<String> sections = new ArrayList<String>();
		for (Object section : ((NavigationStoreArrayAdapter) list.getListAdapter()).getSections()) {
			sections.add(section.toString());
		}
		return sections;
	}
}
