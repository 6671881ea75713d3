package com.telmetra.cevahir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.parse.ParseInstallation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import mallcms.ContentServer;

/**
 * Starts the app as its users do (SyApplication, then the launcher MainActivity) against the
 * content server replacement, and walks its screens as a user does: taps go through the views'
 * own click handlers, and each next screen is built from the intent the app started.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = AppTestRunner.ManagedDialogs.class)
public abstract class AppTestBase {

	@Before
	public void startContentServer() throws Exception {
		ContentServer.start();
		Session.setActiveSession(null);
		ParseInstallation.getCurrentInstallation().put("deviceToken", null);
	}

	/**
	 * Lets the answers to this test's requests arrive while its app is still there, so that none
	 * lands in the next test's app.
	 */
	@After
	public void letAnswersArrive() throws InterruptedException {
		waitForAnswers();
	}

	/** Runs the main thread for a while, so that answers already on their way arrive. */
	protected static void waitForAnswers() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	}

	/** Runs the main thread until the condition holds, as the app's callbacks arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The launcher screen once the first start has filled the database. */
	protected static MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> settings().getBoolean("DbCreatedV14", false));
		return main;
	}

	/** The hub, reached with "continue without signing in". */
	protected static AvmActivity openHub() {
		MainActivity main = startApp();
		return tap(main, R.id.continueAvm, AvmActivity.class);
	}

	protected static void tap(Activity activity, int viewId) {
		click(activity.findViewById(viewId), "no view " + viewId);
	}

	/** Taps the view and builds the screen it starts. */
	protected static <T extends Activity> T tap(Activity activity, int viewId, Class<T> next) {
		tap(activity, viewId);
		return follow(activity, next);
	}

	/** Taps the button that carries this text, for views the code does not look up by id. */
	protected static void tapText(Activity activity, String text) {
		click(find(activity.getWindow().getDecorView(), text), "no button " + text);
	}

	private static void click(View view, String missing) {
		assertNotNull(missing, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T tapText(Activity activity, String text, Class<T> next) {
		tapText(activity, text);
		return follow(activity, next);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Builds the screen the activity started last, which must be of the given type. */
	protected static <T extends Activity> T follow(Activity activity, Class<T> next) {
		return followController(activity, next).get();
	}

	/** As follow, with the controller that stops, restarts or recreates the screen. */
	protected static <T extends Activity> ActivityController<T> followController(Activity activity, Class<T> next) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup();
	}

	/** Taps a list row through the list, as a finger does. */
	protected static void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the dialog shown last. */
	protected static void tapDialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen behind a hub button. */
	protected static <T extends Activity> T openFromHub(String hubButton, Class<T> type) {
		AvmActivity hub = openHub();
		tapText(hub, hubButton);
		return follow(hub, type);
	}

	/** Opens the list behind a hub button and waits until it shows rows. */
	protected static <T extends ListActivity> T openList(String hubButton, Class<T> type) {
		T list = openFromHub(hubButton, type);
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Opens the list behind a hub button and leaves it at once, so that its download is answered
	 * while it is stopped; then comes back to it and waits until it shows rows.
	 */
	protected static <T extends ListActivity> T leftWhileLoading(String hubButton, Class<T> type) throws InterruptedException {
		AvmActivity hub = openHub();
		ContentServer.holdAnswers(true);
		tapText(hub, hubButton);
		ActivityController<T> screen = followController(hub, type).pause().stop();
		ContentServer.holdAnswers(false);
		waitForAnswers();
		T list = screen.restart().resume().get();
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
		return list;
	}

	/** Taps the list row that shows this text, and builds the screen it starts. */
	protected static <T extends Activity> T tapRow(ListActivity list, String text, Class<T> next) {
		tapRow(list, positionOf(list, text));
		return follow(list, next);
	}

	/** What each row of the list holds, as text. */
	@SuppressWarnings("unchecked")
	protected static <T> List<String> rows(ListActivity list, Function<T, String> text) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(text.apply((T) adapter.getItem(i)));
		}
		return rows;
	}

	protected static int positionOf(ListActivity list, String text) {
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (find(adapter.getView(i, null, list.getListView()), text) != null) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The explanation the detail dialog shown last holds. */
	protected static String dialogExplanation() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.explanation)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the last toast, whether a plain toast or one with the toast layout. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
