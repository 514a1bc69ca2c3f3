/*
 * Robolectric tests of courseware downloads into the lesson folder on external storage. Each saved
 * file is compared byte for byte with what media.example serves. Titles recorded as downloaded are
 * read through LessonItemAdapter, and the tests also check the row's progress texts, toasts and
 * the offline player. One test drives SmartFileDownloader directly: it pauses after the first
 * callback and resumes with a fresh instance. Before every test, storage is marked mounted and
 * s1001's items for course 101 are opened.
 */
package com.zalsario.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zalsario.download.impl.SmartFileDownloader;
import com.zalsario.learning.sqlite.LessonItemAdapter;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends LearningTestBase {
	/**
	 * Server file names of the three items in list order; they differ from the displayed titles.
	 */
	private static final String[] FILES = { "MATH101_L01_函数与极限.mp4", "MATH101_L02_导数.mp4", "MATH101_L03_积分.mp4" };
	private LessonItemActivity items;
	private ListView list;

	@Before
	public void openLessonItems() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("s1001");
		items = Robolectric.buildActivity(LessonItemActivity.class,
				new Intent().putExtra("classId", 101).putExtra("sfck", "2")).setup().get();
		list = (ListView) items.findViewById(R.id.lesson_listview);
		waitFor(() -> list.getAdapter() != null);
	}

	/** Taps the row's download button and runs the screen until the lesson is stored; gives the row's texts meanwhile. */
	private List<String> download(int position) throws Exception {
		// Completion is detected by a new stored row, so the loop ends once the count grows past
		// this value.
		int stored = downloaded().size();
		row(list, position).findViewById(R.id.dowloadbutton).performClick();
		List<String> shown = new ArrayList<String>();
		// Main-looper tasks run one at a time so that the row's remark is sampled after each. With
		// nothing queued, the loop sleeps while download threads work, for at most 1000 passes.
		for (int i = 0; i < 1000 && downloaded().size() == stored; i++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				shown.add(((TextView) row(list, position).findViewById(R.id.remark)).getText().toString());
			} else {
				Thread.sleep(10);
			}
		}
		// The pause and final idle let tasks posted after the row was stored run before the caller
		// checks.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	private static List<String> downloaded() {
		LessonItemAdapter adapter = new LessonItemAdapter(RuntimeEnvironment.getApplication());
		adapter.open();
		List<String> titles = new ArrayList<String>();
		// Reads column 1 of each row from where fetchData leaves the cursor up to the end.
		for (android.database.Cursor cur = adapter.fetchData(); !cur.isAfterLast(); cur.moveToNext()) {
			titles.add(cur.getString(1));
		}
		adapter.close();
		return titles;
	}

	private static byte[] served(String name) throws Exception {
		// The URL is encoded the same way the downloader encodes it, so the non-ASCII name is
		// requested as %XX escapes.
		try (InputStream in = new java.net.URL(new URI("http", "media.example", "/MATH101/" + name, null).toASCIIString()).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void downloadedLessonsAreWholeShownDoneAndStoredOnce() throws Exception {
		List<String> shown = download(0);
		// At least one sampled remark must show progress, and the last must show completion.
		assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("下载中:")));
		assertEquals("下载完成", shown.get(shown.size() - 1));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.dowloadbutton).getVisibility());
		download(2);
		File dir = new File(Environment.getExternalStorageDirectory(), "lesson");
		assertArrayEquals(served(FILES[0]), Files.readAllBytes(new File(dir, FILES[0]).toPath()));
		assertArrayEquals(served(FILES[2]), Files.readAllBytes(new File(dir, FILES[2]).toPath()));
		// Stored titles come back most recent first.
		assertEquals(Arrays.asList("MATH101高数_L03第三讲_积分.mp4", "MATH101高数_L01第一讲_函数与极限.mp4"), downloaded());
		// One toast per finished download, the latest being the success string.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(items.getString(R.string.success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutExternalStorageNothingIsDownloaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		row(list, 0).findViewById(R.id.dowloadbutton).performClick();
		// The failure toast shows straight after the click, and nothing is stored.
		assertEquals("内存不足或连接服务器失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(downloaded().isEmpty());
	}

	@Test
	public void aPausedDownloadResumesFromWhatWasSaved() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "lesson");
		dir.mkdirs();
		String url = "http://media.example/MATH101/" + FILES[1];
		final SmartFileDownloader first = new SmartFileDownloader(items, url, dir, 2);
		// Two parts; the listener pauses on the first callback, so each part stops at its next
		// loop check.
		int saved = first.download(size -> first.pauseDownload());
		// The paused total is above 0, since a write preceded the callback, and below the full
		// size.
		assertTrue(saved > 0 && saved < first.getFileSize());
		assertEquals(saved, first.getFileDownloadSize(url));
		List<Integer> sizes = new ArrayList<Integer>();
		// A new instance with the same URL, folder and thread count reloads the saved counts.
		SmartFileDownloader second = new SmartFileDownloader(items, url, dir, 2);
		assertEquals(second.getFileSize(), second.download(sizes::add));
		// The first callback already exceeds the saved total, so the parts resumed rather than
		// restarted.
		assertTrue(sizes.get(0) > saved);
		assertArrayEquals(served(FILES[1]), Files.readAllBytes(new File(dir, FILES[1]).toPath()));
		sizes.clear();
		// A third instance finds everything saved and returns the size without any callback.
		assertEquals(second.getFileSize(), new SmartFileDownloader(items, url, dir, 2).download(sizes::add));
		assertTrue(sizes.isEmpty());
	}

	@Test
	public void aStoredLessonWhoseFolderIsMissingStillOpensThePlayer() throws Exception {
		// insertItem(1) stores the second item's row without downloading its file.
		items.insertItem(1);
		FileDownActivity downloads = Robolectric.setupActivity(FileDownActivity.class);
		tap((ListView) downloads.findViewById(R.id.main_listview), 0);
		Intent play = started(downloads);
		assertEquals("MATH101高数_L02第二讲_导数.mp4", play.getSerializableExtra("filename"));
		// filepath is the canonical lesson folder path even though no file was downloaded.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "lesson").getCanonicalPath(), play.getSerializableExtra("filepath"));
		LessonItemAdapter stored = new LessonItemAdapter(downloads);
		stored.open();
		android.database.Cursor all = stored.fetchAllData();
		all.moveToFirst();
		// The stored row keeps the displayed title in its lessonitem column.
		assertEquals("MATH101高数_L02第二讲_导数.mp4", all.getString(all.getColumnIndexOrThrow("lessonitem")));
		stored.close();
	}

	@Test
	public void downloadedLessonsAreListedAndPlayOffline() throws Exception {
		for (int i = 0; i < 3; i++) {
			download(i);
		}
		FileDownActivity downloads = Robolectric.setupActivity(FileDownActivity.class);
		ListView files = (ListView) downloads.findViewById(R.id.main_listview);
		// Downloads are listed most recent first.
		assertEquals(Arrays.asList("MATH101高数_L03第三讲_积分.mp4", "MATH101高数_L02第二讲_导数.mp4",
				"MATH101高数_L01第一讲_函数与极限.mp4"), texts(files, R.id.title));
		String lessons = new File(Environment.getExternalStorageDirectory(), "lesson").getCanonicalPath();
		for (int i = 0; i < 3; i++) {
			tap(files, i);
			PlayLocalLessonActivity player = Robolectric.buildActivity(PlayLocalLessonActivity.class, started(downloads)).setup().get();
			// Row i plays FILES[2 - i] because the list is reversed against download order; the
			// path joins the lesson folder and the server file name.
			assertEquals(lessons + "/" + FILES[2 - i], shadowOf((VideoView) player.findViewById(R.id.video)).getVideoPath());
		}
	}
}
