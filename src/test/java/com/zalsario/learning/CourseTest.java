/*
 * Robolectric tests of the course screens against LearningServer. They cover taken and untaken
 * course lists, the study-mode dialog, the content menu, courseware items with their buttons,
 * homework, notices, the outline page, and spinners with the server stopped. Users s1001, s1002
 * and s1003 give lists with rows or the empty placeholder row. The helpers open the course list or
 * the items screen and return once worker threads have set the list's adapter.
 */
package com.zalsario.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import learningserver.LearningServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseTest extends LearningTestBase {

	/**
	 * Logs in as user and returns the course list once it has an adapter; the list's context is
	 * the LessonActivity.
	 */
	private static ListView openCourses(String user) throws Exception {
		logIn(user);
		LessonActivity lessons = Robolectric.setupActivity(LessonActivity.class);
		ListView list = (ListView) lessons.findViewById(R.id.t1);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void coursesNotYetTakenOpenTheirContentToStudy() throws Exception {
		ListView list = openCourses("s1001");
		assertEquals(Arrays.asList("高等数学", "大学英语"), texts(list, R.id.title));
		tap(list, 1);
		Intent content = started((android.app.Activity) list.getContext());
		assertEquals(LessonContentActivity.class.getName(), content.getComponent().getClassName());
		// The second untaken course sends classId 102 with sfck "2"; the taken-course flow below
		// sends "1".
		assertEquals(102, content.getSerializableExtra("classId"));
		assertEquals("2", content.getSerializableExtra("sfck"));
		// A user with no courses gets one placeholder row, not an empty list.
		assertEquals(Collections.singletonList("暂无相关课程!"), texts(openCourses("s1003"), R.id.title));
	}

	@Test
	public void takenCoursesShowTheirScoreAndAskHowToStudy() throws Exception {
		ListView list = openCourses("s1001");
		LessonActivity lessons = (LessonActivity) list.getContext();
		// The item listener is replaced when the taken-course data arrives, so a changed listener
		// shows the list was refilled.
		ListView.OnItemClickListener before = list.getOnItemClickListener();
		lessons.findViewById(R.id.yxkc).performClick();
		waitFor(() -> list.getOnItemClickListener() != before);
		assertEquals(Arrays.asList("程序设计基础", "基础会计"), texts(list, R.id.title));
		// Scores are shown in the remark view behind the 成绩: prefix.
		assertEquals(Arrays.asList("成绩:88", "成绩:92"), texts(list, R.id.remark));
		tap(list, 0);
		// Tapping a taken course opens the study-mode dialog; its cqButton leads to the content
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.cqButton).performClick();
		Intent content = started(lessons);
		assertEquals(103, content.getSerializableExtra("classId"));
		assertEquals("1", content.getSerializableExtra("sfck"));
		// The content screen takes its title from the intent the taken-course flow built.
		assertEquals("程序设计基础", Robolectric.buildActivity(LessonContentActivity.class, content).setup().get().getTitle());
		ListView none = openCourses("s1002");
		ListView.OnItemClickListener notTaken = none.getOnItemClickListener();
		((LessonActivity) none.getContext()).findViewById(R.id.yxkc).performClick();
		waitFor(() -> none.getOnItemClickListener() != notTaken);
		assertEquals(Collections.singletonList("暂无相关课程!"), texts(none, R.id.title));
	}

	@Test
	public void unreachableServerLeavesNoSpinnerOnTheCourseAndNoticeTabs() throws Exception {
		logIn("s1001");
		// The server is stopped only for this test and started again in finally, so later tests
		// can reach it.
		LearningServer.stop();
		try {
			LessonActivity lessons = Robolectric.setupActivity(LessonActivity.class);
			// With no server, the loading dialog must close and a failure toast must show.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
			for (int tab : new int[] { R.id.yxkc, R.id.wxkc }) {
				lessons.findViewById(tab).performClick();
				// Each tab click shows its own spinner, taken right after the click so waitFor
				// watches that one.
				android.app.Dialog spinner = ShadowDialog.getLatestDialog();
				waitFor(() -> !spinner.isShowing());
			}
			NoticeTabActivity notices = Robolectric.setupActivity(NoticeTabActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// The notice tab leaves its list without an adapter when the request fails.
			assertNull(((ListView) notices.findViewById(R.id.t1)).getAdapter());
		} finally {
			LearningServer.start();
		}
	}

	@Test
	public void courseContentMenuOpensEachPartOfTheCourse() {
		// className is passed as map text, and the screen's title shows only its lesson_title
		// value.
		LessonContentActivity content = open(LessonContentActivity.class, "classId", 101, "className", "{lesson_title=高等数学}", "sfck", "1");
		assertEquals("高等数学", content.getTitle());
		ListView list = (ListView) content.findViewById(R.id.main_listview);
		// The menu has these four entries in order; the first passes the same classId and sfck on
		// to the items screen.
		assertEquals(Arrays.asList("课件学习", "课程作业", "课程通知", "课程大纲"), texts(list, R.id.title));
		tap(list, 0);
		Intent items = started(content);
		assertEquals(LessonItemActivity.class.getName(), items.getComponent().getClassName());
		assertEquals(101, items.getSerializableExtra("classId"));
		assertEquals("1", items.getSerializableExtra("sfck"));
	}

	/**
	 * Opens the items screen for classId and sfck and waits for a worker to set the list's
	 * adapter.
	 */
	private static ListView lessonItems(int classId, String sfck) throws Exception {
		LessonItemActivity items = Robolectric.buildActivity(LessonItemActivity.class,
				new Intent().putExtra("classId", classId).putExtra("sfck", sfck)).setup().get();
		ListView list = (ListView) items.findViewById(R.id.lesson_listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void lessonItemsListTheCourseFilesWithTheirButtons() throws Exception {
		logIn("s1001");
		ListView list = lessonItems(101, "2");
		assertEquals(Arrays.asList("MATH101高数_L01第一讲_函数与极限.mp4", "MATH101高数_L02第二讲_导数.mp4",
				"MATH101高数_L03第三讲_积分.mp4"), texts(list, R.id.title));
		// With sfck "1" the same course lists four items, against three for "2".
		assertEquals(4, lessonItems(101, "1").getAdapter().getCount());
		ListView none = lessonItems(105, "1");
		assertEquals(Collections.singletonList("暂无相关资源!"), texts(none, R.id.title));
		// The placeholder row hides its play button.
		assertEquals(View.INVISIBLE, row(none, 0).findViewById(R.id.playbutton).getVisibility());
	}

	@Test
	public void playButtonPlaysTheLessonFromTheVideoServer() throws Exception {
		logIn("s1001");
		ListView list = lessonItems(101, "2");
		row(list, 1).findViewById(R.id.playbutton).performClick();
		Intent play = started((android.app.Activity) list.getContext());
		// The play intent carries the displayed title of the tapped row.
		assertEquals("MATH101高数_L02第二讲_导数.mp4", play.getSerializableExtra("lessonItem"));
		PlayLessonActivity player = Robolectric.buildActivity(PlayLessonActivity.class, play).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video);
		// The path played uses the video host, the course folder and a file name that differs from
		// the displayed title, so the player maps the one to the other.
		assertEquals("http://video.example/MATH101/MATH101_L02_导数.mp4", shadowOf(video).getVideoPath());
	}

	@Test
	public void homeworkListsNameAndMarkingWithTheDueDate() {
		logIn("s1001");
		KcZyActivity zy = open(KcZyActivity.class, "classId", 101, "sfck", "2");
		ListView list = (ListView) zy.findViewById(R.id.main_listview);
		assertEquals(Arrays.asList("第一次作业：极限", "第二次作业：导数"), texts(list, R.id.title));
		assertEquals(Arrays.asList("已判阅", "未判阅"), texts(list, R.id.remark));
		// The due date is not shown in the list but stays in listZy's row map under zyjsrq.
		assertEquals("2026-11-10", ((Map) zy.listZy.get(1)).get("zyjsrq"));
		KcZyActivity none = open(KcZyActivity.class, "classId", 105, "sfck", "2");
		// A course with no homework gets one placeholder row.
		assertEquals(Collections.singletonList("暂无相关作业!"), texts((ListView) none.findViewById(R.id.main_listview), R.id.title));
	}

	@Test
	public void courseNoticesOpenTheirDetail() throws Exception {
		LessonNoticeActivity notices = open(LessonNoticeActivity.class, "classId", 101);
		ListView list = (ListView) notices.findViewById(R.id.main_listview);
		assertEquals(Arrays.asList("高等数学答疑安排", "高等数学作业提交"), texts(list, R.id.title));
		// Each notice row shows its date as the remark.
		assertEquals("2026-10-12", texts(list, R.id.remark).get(1));
		tap(list, 1);
		Intent detail = started(notices);
		// The detail intent carries the notice id as tzId, which reappears as par in the page URL
		// loaded below.
		assertEquals(6, detail.getSerializableExtra("tzId"));
		NoticeItemActivity item = Robolectric.buildActivity(NoticeItemActivity.class, detail).setup().get();
		WebView web = (WebView) item.findViewById(R.id.webview);
		// The WebView is loaded only after looper work, so the test waits for a loaded URL.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://school.example/AndroidServer/NoticeItemServlet?par=6", shadowOf(web).getLastLoadedUrl());
		LessonNoticeActivity none = open(LessonNoticeActivity.class, "classId", 105);
		assertEquals(Collections.singletonList("暂无相关通知!"), texts((ListView) none.findViewById(R.id.main_listview), R.id.title));
	}

	@Test
	public void courseOutlineLoadsItsPage() throws Exception {
		KcDxActivity outline = open(KcDxActivity.class, "classId", 101);
		WebView web = (WebView) outline.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The outline page is served from a different host than notice detail pages and takes
		// classId as par.
		assertEquals("http://learning.example/AndroidServer/KcDxServlet?par=101", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void coursesInProgressAskHowToStudyAndReachTheDownloads() {
		logIn("s1001");
		TestActivity test = Robolectric.setupActivity(TestActivity.class);
		ListView list = (ListView) test.findViewById(R.id.lesson_listview);
		// No wait is needed here: the list is filled by the time setup returns.
		assertEquals(Arrays.asList("高等数学", "大学英语"), texts(list, R.id.title));
		tap(list, 1);
		// xdButton opens the content screen with sfck "2", where cqButton sends "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.xdButton).performClick();
		Intent content = started(test);
		assertEquals(102, content.getSerializableExtra("classId"));
		assertEquals("2", content.getSerializableExtra("sfck"));
		test.findViewById(R.id.download).performClick();
		assertEquals(FileDownActivity.class.getName(), started(test).getComponent().getClassName());
		logIn("s1003");
		TestActivity none = Robolectric.setupActivity(TestActivity.class);
		// A user without courses gets no rows at all here, unlike the placeholder row on the
		// course list.
		assertTrue(texts((ListView) none.findViewById(R.id.lesson_listview), R.id.title).isEmpty());
	}
}
