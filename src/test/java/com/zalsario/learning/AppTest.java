/*
 * Robolectric tests of the login screen, the main page's list and tab bar, and course storage, run
 * against the server LearningTestBase starts. Each test acts as a user would. It then checks the
 * started intent, the latest toast, the resource a drawable came from, or rows read back through
 * LoginAdapter and LessonAdapter.
 */
package com.zalsario.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsario.learning.sqlite.LessonAdapter;
import com.zalsario.learning.sqlite.LoginAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends LearningTestBase {

	@Test
	public void logInStoresTheUserAndOpensTheMainPage() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.yhm)).setText(" s1001 ");
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		login.findViewById(R.id.login_btn_ok).performClick();
		assertEquals(LearningMainActivity.class.getName(), started(login).getComponent().getClassName());
		LoginAdapter logins = new LoginAdapter(login);
		logins.open();
		Cursor cur = logins.fetchData();
		// The stored name comes back trimmed in column 1 and the password unchanged in column 2.
		assertEquals("s1001", cur.getString(1));
		assertEquals("secret", cur.getString(2));
		logins.close();
	}

	@Test
	public void logInWithAnEmptyNameStoresNothing() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.yhm)).setText("  ");
		login.findViewById(R.id.login_btn_ok).performClick();
		assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
		// A blank name starts no activity and stores no row.
		assertNull(started(login));
		LoginAdapter logins = new LoginAdapter(login);
		logins.open();
		assertEquals(0, logins.fetchAllData().getCount());
		logins.close();
	}

	@Test
	public void mainPageListsItsItemsAndOpensOne() throws Exception {
		LearningMainActivity main = Robolectric.setupActivity(LearningMainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.main_listview);
		// Titles are compared in order, so the main list's item order is fixed by this check.
		assertEquals(Arrays.asList("我的通知", "教学计划", "学生信息", "院历", "注册信息"), texts(list, R.id.title));
		assertEquals("本人的教学计划", texts(list, R.id.remark).get(1));
		ImageView icon = (ImageView) row(list, 0).findViewById(R.id.icon);
		// An ImageView holds only a Drawable, so the icon is compared by the resource it was
		// created from.
		assertEquals(R.drawable.item_icon_news, shadowOf(icon.getDrawable()).getCreatedFromResId());
		tap(list, 4);
		// The fifth item's screen is started only after looper work, so the test waits for a
		// queued intent.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ZcxxActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void tabBarOpensEachScreenAndHighlightsItsTab() {
		LearningMainActivity main = Robolectric.setupActivity(LearningMainActivity.class);
		assertEquals(R.drawable.tab_two_highlight, backgroundOf(main, R.id.home));
		int[] tabs = { R.id.publish, R.id.change, R.id.download };
		Class<?>[] screens = { LessonActivity.class, NoticeTabActivity.class, FileDownActivity.class };
		// screens[i] pairs with tabs[i]; each click must open that screen, highlight its tab and
		// set home back to normal.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
			assertEquals(R.drawable.tab_two_highlight, backgroundOf(main, tabs[i]));
			assertEquals(R.drawable.tab_one_normal, backgroundOf(main, R.id.home));
		}
		main.findViewById(R.id.more).performClick();
		// The more tab ends the process instead of opening a screen.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aCourseIsKeptInTLesson() {
		// The login sets the current user before the lesson screen is created.
		logIn("s1003");
		LessonActivity lessons = Robolectric.buildActivity(LessonActivity.class).create().get();
		// insertLesson takes lessonid and lesson tag text; the stored name is read back from
		// column 1.
		lessons.insertLesson("<lessonid>101</lessonid><lesson>高等数学</lesson>");
		LessonAdapter kept = new LessonAdapter(RuntimeEnvironment.getApplication());
		kept.open();
		assertEquals("高等数学", kept.fetchData().getString(1));
		kept.close();
	}

	private static int backgroundOf(android.app.Activity activity, int id) {
		// Backgrounds are compared by the drawable resource they were created from.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
