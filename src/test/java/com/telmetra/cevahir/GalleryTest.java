/*
 * Checks the gallery list, where image and video galleries sit under header rows, an image
 * gallery's pager and a video gallery's links, both online and offline. goOffline is called
 * partway through a test, so what shows offline is what was loaded before it.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telmetra.cevahir.model.GalleryItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The gallery list, an image gallery and a video gallery. */
public class GalleryTest extends AppTestBase {

	@Test
	public void galleriesComeUnderImageAndVideoHeaders() {
		AvmGalleryListActivity galleries = openList("Gallery", AvmGalleryListActivity.class);
		// Header rows count as rows: five names, two of them headers.
		assertEquals(Arrays.asList("Image galleries", "Opening day", "Concerts", "Video galleries", "Mall films"), names(galleries));
	}

	@Test
	public void aGalleryListLeftWhileLoadingIsFilledOnReturn() throws Exception {
		assertEquals(5, names(leftWhileLoading("Gallery", AvmGalleryListActivity.class)).size());
	}

	@Test
	public void anImageGalleryPagesThroughItsImages() {
		AvmGalleryListActivity galleries = openList("Gallery", AvmGalleryListActivity.class);
		ImageGalleryActivity concerts = tapRow(galleries, "Concerts", ImageGalleryActivity.class);
		assertEquals("Concerts", concerts.getTitle());
		// The Concerts gallery holds two images, one pager page each.
		assertEquals(2, ((ViewPager) concerts.findViewById(R.id.galleryPager)).getAdapter().getCount());
	}

	@Test
	public void aVideoOpensAndOfflineItIsRefused() {
		AvmGalleryListActivity galleries = openList("Gallery", AvmGalleryListActivity.class);
		AvmVideoGalleryListActivity videos = tapRow(galleries, "Mall films", AvmVideoGalleryListActivity.class);
		assertEquals(2, videos.getListAdapter().getCount());
		// Row 1 opens the second film's YouTube URL as a view intent.
		tapRow(videos, 1);
		Intent video = shadowOf(videos).getNextStartedActivity();
		assertEquals("http://www.youtube.com/watch?v=mallfilm02", video.getDataString());

		goOffline();
		tapRow(videos, 0);
		// Offline, tapping a video starts nothing and shows a toast instead.
		assertNull(shadowOf(videos).getNextStartedActivity());
		assertEquals(videos.getString(R.string.no_internet_connection), toastText());
	}

	@Test
	public void offlineTheStoredGalleriesAreShown() {
		// This first load stores the galleries, which the offline open below still shows, along
		// with the no connection toast.
		openList("Gallery", AvmGalleryListActivity.class);
		goOffline();
		AvmGalleryListActivity galleries = openList("Gallery", AvmGalleryListActivity.class);
		assertEquals(5, names(galleries).size());
		assertEquals(galleries.getString(R.string.no_internet_connection), toastText());
	}

	private static List<String> names(AvmGalleryListActivity galleries) {
		return rows(galleries, GalleryItem::getName);
	}
}
