/*
 * Plays a lesson video stored on the device, full-screen in landscape. onCreate rebuilds the file
 * name from the filename extra the same way PlayLessonActivity does, using nameToNum on every part
 * but the last, and joins it to the filepath extra with a slash. A progress dialog shows until the
 * video is prepared or fails, and onStart starts playback. It reads no login data and calls no
 * service.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayLocalLessonActivity extends Activity {
	private VideoView videoView;
	private Dialog dialog;
	MediaController mController;
	
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		// 设置横屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.playlesson);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras must be present, since the filename is split at once and the path is joined
		// into the video location.
		String lessonItemRaw = (String) bundle.getSerializable("filename");
		String lessonPath=(String) bundle.getSerializable("filepath");
		
		
		String[] nameParts = lessonItemRaw.split("_");
		String lessonItem="";
		System.out.println(nameParts[0]);
		for (int i = 0; i < nameParts.length-1; i++) {
			if(nameToNum(nameParts[i])!=null)
			{
				lessonItem=lessonItem + nameToNum(nameParts[i]) + "_";
			}
		}
		lessonItem=lessonItem + nameParts[nameParts.length-1];
		System.out.println("lessonItem="+lessonItem);
		dialog = ProgressDialog.show(this, "正在加载...", "课程马上开始");
		videoView = (VideoView) this.findViewById(R.id.video);
		dialog.show();
		mController = new MediaController(this);
		
		// Example: filename "ABC1234x_Lesson2_a.mp4" with path "/sdcard/lessons" gives
		// "/sdcard/lessons/ABC1234_L_a.mp4".
		String urlStr = lessonPath+"/"+lessonItem;
		videoView.setVideoPath(urlStr); 
		videoView.setMediaController(mController);
		mController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// Returning false lets the VideoView's own error handling run after the toast.
				Toast.makeText(PlayLocalLessonActivity.this, "无法找到此文件！", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				return false;
			}			
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer arg0) {
          		videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
				dialog.dismiss();
			}
			
		});
	}

	/**
	 * Same rule as the online player: the first run of capitals, digits or hyphens, or null when
	 * the part has none.
	 */
	public String nameToNum(String lessonItemName){
		Pattern p = Pattern.compile("[A-Z0-9-]+");
		Matcher m = p.matcher(lessonItemName);
		if(m.find())
		{
			int start=m.start();
			if(start<m.end())
			{
				return m.group();
			}
		}
		return null;
	}

	public void onStart() {
		
		// Starts playback after onCreate has set the path; it begins once the video is prepared.
		videoView.start();
		super.onStart();

	}
}
