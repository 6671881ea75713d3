/*
 * Checks the services list, its detail dialog, the way to a service and the fallback to stored
 * services when the network or the server fails. titles reads the rows by their English title
 * through the rows helper.
 */
package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telmetra.cevahir.model.AvmHizmetItem;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import mallcms.ContentServer;

/** The service list, its detail dialog and the way to a service. */
public class ServicesTest extends AppTestBase {

	@Test
	public void servicesAreSortedAndOpenTheirDetailOrTheWay() {
		AvmHizmetListActivity services = openList("Services", AvmHizmetListActivity.class);
		// Titles come sorted alphabetically.
		assertEquals(Arrays.asList("Baby room", "Cash machine", "Information desk", "Toilets"), titles(services));

		// A plain service opens a dialog with its explanation.
		tapRow(services, positionOf(services, "Cash machine"));
		assertEquals("Cards of all banks work.", dialogExplanation());

		tapRow(services, positionOf(services, "Toilets"));
		// The Toilets row starts service navigation instead, passing which screen started it as 6
		// and the service id 2.
		Intent way = shadowOf(services).getNextStartedActivity();
		assertEquals(ServiceNavigationActivity.class.getName(), way.getComponent().getClassName());
		assertEquals(6, way.getIntExtra("StarterActivity", 0));
		assertEquals(2, way.getIntExtra("SelectedServiceId", 0));
	}

	@Test
	public void aTurnedScreenShowsTheSameServiceDetail() {
		AvmActivity hub = openHub();
		tapText(hub, "Services");
		ActivityController<AvmHizmetListActivity> screen = followController(hub, AvmHizmetListActivity.class);
		// The list loads asynchronously; rows can be tapped only once the adapter is set.
		waitFor(() -> screen.get().getListAdapter() != null);
		tapRow(screen.get(), positionOf(screen.get(), "Cash machine"));
		// Recreating the activity, as turning the screen does, must bring back the same service's
		// dialog.
		screen.recreate();
		assertEquals("Cards of all banks work.", dialogExplanation());
	}

	@Test
	public void offlineTheStoredServicesAreShownWithTheNotice() {
		// The first, online open stores the four services that the offline open then shows.
		openList("Services", AvmHizmetListActivity.class);
		goOffline();
		AvmHizmetListActivity offline = openList("Services", AvmHizmetListActivity.class);
		assertEquals(4, offline.getListAdapter().getCount());
		assertEquals(offline.getString(R.string.no_internet_connection), toastText());
	}

	@Test
	public void onAServerFailureTheStoredServicesAreShownWithTheNotice() {
		// The server fails only on the second open, after the services are stored.
		openList("Services", AvmHizmetListActivity.class);
		ContentServer.setFailing(true);
		AvmHizmetListActivity failed = openList("Services", AvmHizmetListActivity.class);
		assertEquals(4, failed.getListAdapter().getCount());
		assertEquals(failed.getString(R.string.something_go_wrong), toastText());
	}

	private static List<String> titles(AvmHizmetListActivity services) {
		return rows(services, (AvmHizmetItem service) -> service.title_eng);
	}
}
