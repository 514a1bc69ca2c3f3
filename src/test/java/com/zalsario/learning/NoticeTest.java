/*
 * Tests the notice, calendar, registration and web-page screens with Robolectric. Where a screen
 * depends on a student, each test logs in before opening it. It then reads the texts in the
 * screen's ListView rows or the HTML given to its WebView, and checks the Intent started when a
 * row or menu item is chosen. Lists filled after setup are awaited with waitFor before they are
 * read.
 */
package com.zalsario.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class NoticeTest extends LearningTestBase {

	/**
	 * Taps a row and expects NoticeItemActivity with that notice id in the tzId extra. The extra
	 * is compared with equals against a boxed Integer, so an id put as a Long or a String fails
	 * even when its value is 2.
	 */
	private static void assertOpensNotice(Activity screen, ListView list, int position, int tzId) {
		tap(list, position);
		Intent detail = started(screen);
		assertEquals(NoticeItemActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(tzId, detail.getSerializableExtra("tzId"));
	}

	@Test
	public void noticeTabsListEachKindForTheUser() throws Exception {
		logIn("s1001");
		NoticeTabActivity tabs = Robolectric.setupActivity(NoticeTabActivity.class);
		ListView list = (ListView) tabs.findViewById(R.id.t1);
		// The list gets its adapter after setupActivity returns, so rows read before this wait
		// would be missing.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("开学典礼通知", "奖学金评定通知"), texts(list, R.id.title));
		assertOpensNotice(tabs, list, 1, 2);
		// The three arrays are parallel: for example, the kctz tab must give 3 rows, the first
		// titled 高等数学答疑安排.
		int[] kinds = { R.id.xxzxtz, R.id.kctz };
		String[] first = { "学习中心开放时间", "高等数学答疑安排" };
		int[] counts = { 2, 3 };
		for (int i = 0; i < kinds.length; i++) {
			// The old adapter is kept so the wait ends only once the click has set a different
			// adapter object; a tab that refilled the same adapter in place would not meet this
			// condition.
			Object before = list.getAdapter();
			tabs.findViewById(kinds[i]).performClick();
			waitFor(() -> list.getAdapter() != before);
			assertEquals(counts[i], list.getAdapter().getCount());
			assertEquals(first[i], texts(list, R.id.title).get(0));
			// The clicked tab's background must have been created from tab_two_highlight, as
			// Robolectric records it.
			assertEquals(R.drawable.tab_two_highlight, shadowOf(tabs.findViewById(kinds[i]).getBackground()).getCreatedFromResId());
		}
		// The list still shows the last tab clicked, kctz, whose third row is notice 7.
		assertOpensNotice(tabs, list, 2, 7);
	}

	@Test
	public void olderNoticeScreenHasThreePagesAndAMenu() throws Exception {
		logIn("s1002");
		NoticeTabOldActivity tabs = Robolectric.setupActivity(NoticeTabOldActivity.class);
		ListView t1 = (ListView) tabs.findViewById(R.id.t1);
		waitFor(() -> t1.getAdapter() != null);
		ListView t3 = (ListView) tabs.findViewById(R.id.t3);
		assertEquals(Collections.singletonList("开学典礼通知"), texts(t1, R.id.title));
		assertEquals(Collections.singletonList("学习中心开放时间"), texts((ListView) tabs.findViewById(R.id.t2), R.id.title));
		assertEquals(Collections.singletonList("基础会计教材领取"), texts(t3, R.id.title));
		assertOpensNotice(tabs, t3, 0, 7);
		// Calls the handler directly with a RoboMenuItem carrying MENU_KCXX, so no menu needs
		// inflating.
		tabs.onOptionsItemSelected(new RoboMenuItem(NoticeTabOldActivity.MENU_KCXX));
		assertEquals(TestActivity.class.getName(), started(tabs).getComponent().getClassName());
	}

	@Test
	public void myNoticesMenuOpensEachScreen() {
		// No login is done here, and row i must start screens[i].
		NoticeActivity notices = Robolectric.setupActivity(NoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.noticemain_listview);
		assertEquals(Arrays.asList("学院通知", "学习中心通知", "全部通知"), texts(list, R.id.title));
		Class<?>[] screens = { NoticeXyActivity.class, NoticeXxzxActivity.class, NoticeTabOldActivity.class };
		for (int i = 0; i < screens.length; i++) {
			tap(list, i);
			assertEquals(screens[i].getName(), started(notices).getComponent().getClassName());
		}
	}

	@Test
	public void collegeNoticesOpenTheirDetail() {
		logIn("s1001");
		NoticeXyActivity xy = Robolectric.setupActivity(NoticeXyActivity.class);
		ListView list = (ListView) xy.findViewById(R.id.t1);
		assertEquals(Arrays.asList("开学典礼通知", "奖学金评定通知"), texts(list, R.id.title));
		assertEquals(Arrays.asList("2026-09-01", "2026-09-15"), texts(list, R.id.remark));
		assertOpensNotice(xy, list, 0, 1);
	}

	@Test
	public void learningCentreNoticesOpenTheirDetail() {
		logIn("s1001");
		NoticeXxzxActivity xxzx = Robolectric.setupActivity(NoticeXxzxActivity.class);
		ListView list = (ListView) xxzx.findViewById(R.id.t2);
		assertEquals(Arrays.asList("学习中心开放时间", "期中考试安排"), texts(list, R.id.title));
		assertOpensNotice(xxzx, list, 1, 4);
	}

	/**
	 * Only data given to loadDataWithBaseURL is seen, so a page loaded any other way makes this
	 * fail.
	 */
	private static String html(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void teachingPlanAndStudentInformationShowTheUsersPages() {
		logIn("s1001");
		String plan = html(Robolectric.setupActivity(JxjhActivity.class));
		assertTrue(plan, plan.contains("张三的教学计划") && plan.contains("高等数学") && plan.contains("基础会计"));
		String info = html(Robolectric.setupActivity(XsjbxxActivity.class));
		assertTrue(info, info.contains("s1001") && info.contains("计算机科学与技术"));
		// Logging in as another student and opening a new screen must show that student's major.
		logIn("s1002");
		assertTrue(html(Robolectric.setupActivity(XsjbxxActivity.class)).contains("会计学"));
	}

	@Test
	public void collegeCalendarListsItsDates() {
		YlActivity yl = Robolectric.setupActivity(YlActivity.class);
		ListView list = (ListView) yl.findViewById(R.id.main_listview);
		assertEquals(Arrays.asList("2026-09-01", "2026-10-01", "2027-01-15"), texts(list, R.id.title));
		assertEquals("国庆节放假", texts(list, R.id.remark).get(1));
	}

	@Test
	public void registrationRecordsOfTheUser() {
		logIn("s1001");
		ListView list = (ListView) Robolectric.setupActivity(ZcxxActivity.class).findViewById(R.id.main_listview);
		assertEquals(Arrays.asList("2025-09-01", "2026-09-01"), texts(list, R.id.title));
		assertEquals(Arrays.asList("已注册", "已注册"), texts(list, R.id.remark));
		// s1003 has no registration rows, so the list shows one message row instead of being
		// empty.
		logIn("s1003");
		ListView none = (ListView) Robolectric.setupActivity(ZcxxActivity.class).findViewById(R.id.main_listview);
		assertEquals(Collections.singletonList("暂无相关注册信息!"), texts(none, R.id.title));
	}
}
