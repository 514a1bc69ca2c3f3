/*
 * Plays an online lesson video full-screen in landscape. onCreate rebuilds the file name from the
 * lessonItem extra with nameToNum and takes a folder from the first seven characters of its first
 * part. It then points the VideoView at the resulting URL. Before playback it reads the stored
 * user id and sends a learn-time record for the classId extra to a SOAP service, logging the
 * reply; failures there are only printed and playback setup goes on. A progress dialog covers
 * loading until the video is prepared or fails, onStart starts playback, and Back ends the whole
 * process.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zalsario.learning.sqlite.LoginAdapter;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PlayLessonActivity extends Activity {
	private VideoView videoView;
	private Dialog dialog;
	String userId;
	LoginAdapter m_MyLoginAdapter;
	private Cursor cur = null;
	MediaController mController;
	/**
	 * Namespace of the SOAP operation; the transport below posts to SERVICE_URL.
	 */
	private static final String SERVICE_NS = "http://portal.example/ZjuSceMobile/services/DataBaseService";
	private static final String SERVICE_URL = "http://portal.example/ZjuSceMobile/services/DataBaseService?wsdl";
	
	protected void onResume() {
		// Only requested when not already landscape, since a new orientation request can recreate
		// the activity.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		// 设置横屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.playlesson);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String lessonItemRaw = (String) bundle.getSerializable("lessonItem");
		String classId = (String) bundle.getSerializable("classId");
		
		// Every part but the last keeps only its first run of capitals, digits and hyphens, and
		// parts with no such run are dropped; the last part is kept whole. Example:
		// "ABC1234x_Lesson2_a.mp4" becomes "ABC1234_L_a.mp4", and a name without an underscore
		// passes through unchanged.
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
		// The folder is the first seven characters of the raw first part ("ABC1234" in the
		// example), so that part needs at least seven characters or substring throws.
		String urlStr = "http://video.example/" + nameParts[0].substring(0,7) + "/" + lessonItem;
		dialog = ProgressDialog.show(this, "正在加载...", "课程马上开始");
		videoView = (VideoView) this.findViewById(R.id.video);
		dialog.show();
		m_MyLoginAdapter = new LoginAdapter(this);
		m_MyLoginAdapter.open();
		cur = m_MyLoginAdapter.fetchData();
		if (cur.getCount()>0)
		{
			userId=cur.getString(1);
		}
		m_MyLoginAdapter.close();
		cur.close();
		/*
		 * Interface call
		 */
		StringBuffer sb=new StringBuffer();
		// Request text for the service: head names the account and the Config_learnTime function,
		// and body carries classId as courseCode; both values are appended directly between
		// quotes.
		sb.append("{");
		sb.append("\"head\": {");
		sb.append("\"role\": \"5\",");
		sb.append("\"account\": \"").append(userId).append("\",");
		sb.append("\"function\": \"Config_learnTime\",");
		sb.append("\"hashcode\": \"\",");
		sb.append("\"timestamp\": \"20131128174734\"");
		sb.append("},");
		sb.append("\"body\": [{\"courseCode\":\"").append(classId).append("\"}]");
		sb.append("}");
		System.out.println(sb.toString());
		String methodName = "execute";
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
		ht.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject soapObject = new SoapObject(SERVICE_NS, methodName);
		soapObject.addProperty("executeRequest", sb.toString());
		envelope.bodyOut = soapObject;
		try {
			// Sent with a null SOAP action to the execute operation; only the first property of
			// bodyIn is logged, and IO or parse errors are printed without stopping the video
			// setup below.
			ht.call(null, envelope);			
			if(envelope.getResponse()!=null)
			{
				SoapObject result = (SoapObject)envelope.bodyIn; 
				System.out.println("result=" + result.getProperty(0));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		mController = new MediaController(this);
		System.out.println(urlStr);
		videoView.setVideoPath(urlStr); 
		videoView.setMediaController(mController);
		mController.setMediaPlayer(videoView);
		videoView.requestFocus();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// Returning false leaves the error unhandled, so the VideoView's own error
				// handling still runs after the toast.
				Toast.makeText(PlayLessonActivity.this, "无法找到此文件！", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				return false;
			}			
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer arg0) {
          		// Alpha 0 makes the background fully transparent once the video is ready, so the
          		// frames show through.
          		videoView.setBackgroundColor(Color.argb(0, 0, 255, 0));
				dialog.dismiss();
			}
			
		});
	}

	/**
	 * Returns the first run of capitals, digits or hyphens in the name, or null when there is
	 * none; e.g. "Lesson2" gives "L", because the run stops at the lowercase e.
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
		
		// Playback is started here, after onCreate has set the path; the VideoView starts playing
		// once preparation completes.
		videoView.start();
		super.onStart();

	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean b=true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back closes the loading dialog and then kills the app's own process, not just this
			// activity, and reports the key as handled; other keys get the default handling.
			dialog.dismiss();
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			b=super.onKeyDown(keyCode, event);
			break;
		} 
		return b;
		
	}

}
