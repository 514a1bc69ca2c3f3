package com.zalsario.learning;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import learningserver.LearningServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the server replacement and gives the tests the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class LearningTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		LearningServer.start();
	}

	/** Closes the dialogs a test leaves open, so that a worker's late dismiss has nothing to remove in the next test. */
	@After
	public void closeDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
	}

	/** Logs in through the launcher screen, as a user does. */
	static void logIn(String user) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.yhm)).setText(user);
		((EditText) login.findViewById(R.id.pwd)).setText("pw");
		login.findViewById(R.id.login_btn_ok).performClick();
	}

	/** Runs the main looper until the screen's worker threads have done what is asked. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The text of view id in each row of the list. */
	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens an activity with the extras that its callers put. */
	static <T extends Activity> T open(Class<T> type, Object... extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
