/*
 * Lists lesson names read from the local lesson database and opens PlayLocalLessonActivity for the
 * tapped one. onCreate wires the five tab-bar views, each of which swaps highlight backgrounds and
 * then either opens another activity, kills the process, or does nothing more. It then fills
 * listFile and the list view from the same cursor, in the same row order, so a clicked position
 * indexes listFile directly. Clicks pass that name plus the canonical path of the "lesson" folder
 * on external storage as extras.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zalsario.learning.sqlite.LessonItemAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileDownActivity extends Activity {

	/**
	 * Cursor from LessonItemAdapter.fetchData; column 1 supplies the names in listFile, and the
	 * same cursor backs the list view's adapter.
	 */
	private Cursor cur = null;
	LessonItemAdapter adapter;
	ListView listView;
	/**
	 * Column-1 strings of each cursor row in cursor order, so index i is the name shown at list
	 * position i.
	 */
	List listFile = new ArrayList();
	/**
	 * Tab-bar views; a click highlights the clicked one and resets the others to the normal
	 * background.
	 */
	private LinearLayout linearLayout, publish, change, more, download;
	/**
	 * Listing of the lesson folder, filled only when that folder exists, otherwise left null.
	 */
	File[] currentFiles;
	/**
	 * Folder whose canonical path is sent as the "filepath" extra.
	 */
	File currentParent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		linearLayout = (LinearLayout)findViewById(R.id.home);//首页
		// These handlers use publish, change and more, which are assigned further down; that works
		// because clicks can only arrive after onCreate has returned.
		linearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);	
				Intent intent = new Intent(FileDownActivity.this,LearningMainActivity.class);
				startActivity(intent);
			}
		});
		publish = (LinearLayout)findViewById(R.id.publish);
		publish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(FileDownActivity.this,LessonActivity.class);
				startActivity(intent);
			}
		});
		change = (LinearLayout)findViewById(R.id.change);
		change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(FileDownActivity.this,NoticeTabActivity.class);
				startActivity(intent);
			}
		});
		more = (LinearLayout)findViewById(R.id.more);
		more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				// The "more" tab ends the whole app process instead of opening a screen.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		download = (LinearLayout)findViewById(R.id.download);
		// This is the download screen already, so this tab only changes highlights.
		download.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);	
				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
			}
		});		
		// Start with the download tab highlighted, marking this screen as current.
		download.setBackgroundResource(R.drawable.tab_two_highlight);
		listView = (ListView) findViewById(R.id.main_listview); 
		adapter = new LessonItemAdapter(this);
		adapter.open();
		cur = adapter.fetchData();
		// A fresh cursor sits before its first row, so moveToFirst is needed before reading; three
		// rows give listFile entries 0, 1 and 2.
		if (cur.getCount() > 0){
          cur.moveToFirst();
          while(!cur.isAfterLast()){
        	  listFile.add(cur.getString(1));
        	  cur.moveToNext();
          }          
        }		
		// Binds the cursor's "lessonitem" column to each row's title view.
		inflateList(cur);
		adapter.close();
		
		  // Root is the "lesson" folder directly under external storage.
		  File root=new File(Environment.getExternalStorageDirectory()+"/lesson");
		  currentParent=root;
		  if(root.exists()){
		   currentFiles= root.listFiles();
		  }
		  listView.setOnItemClickListener(new OnItemClickListener(){
		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position,
		     long id) {		    
			Bundle data = new Bundle();
			// Position indexes listFile, which mirrors the cursor order used by the list view.
			data.putSerializable("filename", listFile.get(position).toString());
			try {
				// If the canonical path cannot be resolved, the stack trace is printed and the
				// activity still starts without a "filepath" extra.
				data.putSerializable("filepath", currentParent.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(FileDownActivity.this, PlayLocalLessonActivity.class);
			intent.putExtras(data);
			System.out.println(listFile.get(position));
			startActivity(intent);				   
		   }
		   
		  });	 	
	}	
	/**
	 * SimpleCursorAdapter needs the cursor to include an "_id" column, and reads rows from it
	 * lazily as the list scrolls.
	 */
	private void inflateList(Cursor cursor) {
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,R.layout.file_listview_template,cursor, 
        		new String[]{"lessonitem"},new int[]{R.id.title});
        listView.setAdapter(adapter);
        
	}
	
}
