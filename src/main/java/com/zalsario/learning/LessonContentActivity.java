/*
 * Shows the entries of one lesson, using the same tab bar and list layout as the home screen. The
 * launching intent must carry three extras: classId, sfck and className. The screen title is cut
 * out of className, and the list is filled by SAX parsing the asset lessonitem.xml into a
 * MainItemResource. Clicking a row reflectively resolves that row's activity class in
 * com.zalsario.learning and starts it with classId and sfck passed on. Unlike the home screen, the
 * row click runs entirely on the UI thread.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalsario.learning.data.MainItemResource;
import com.zalsario.learning.sax.MainItemHandler;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 课程内容页面
 */
public class LessonContentActivity extends Activity {
	/**
	 * Parsed from lessonitem.xml in onCreate and read again on each row click; stays null if the
	 * parse throws.
	 */
	private MainItemResource mainItemResource;
	/**
	 * A new dialog is created for each row click and cancelled in the same click handler.
	 */
	ProgressDialog pDialog;
	
	private LinearLayout linearLayout;
	private LinearLayout publish;
	private LinearLayout change;
	private LinearLayout more;
	private LinearLayout download;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
      //选项卡
        linearLayout = (LinearLayout) this.findViewById(R.id.home);
        // The home tab returns to LearningMainActivity by starting it as a new activity.
        linearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				Intent intent = new Intent(LessonContentActivity.this,LearningMainActivity.class);
				 // 跳转到LearningMainActivity
				LessonContentActivity.this.startActivity(intent);
			}
		});

		publish = (LinearLayout) this.findViewById(R.id.publish);
		publish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				// 新建一个Intent对象
				Intent intent = new Intent(LessonContentActivity.this,
						LessonActivity.class);
				// 跳转到LessonActivity
				LessonContentActivity.this.startActivity(intent);
			}
		});
		// The lessons tab (publish) is highlighted when this screen opens, because this screen
		// belongs to that section.
		publish.setBackgroundResource(R.drawable.tab_two_highlight);

		change = (LinearLayout) this.findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				// 新建一个Intent对象
				Intent intent = new Intent(LessonContentActivity.this,
						NoticeTabActivity.class);
				// 跳转到NoticeTabActivity
				LessonContentActivity.this.startActivity(intent);
			}
		});

		more = (LinearLayout) this.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);

				//获取此应用的进程 id.并杀死它
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		download = (LinearLayout) this.findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);

				// 新建一个Intent对象
				Intent intent = new Intent(LessonContentActivity.this,
						FileDownActivity.class);
				// 跳转到FileDownActivity
				LessonContentActivity.this.startActivity(intent);
			}
		});
		
        //获得Intent传送过来的数据
    	Intent intent = getIntent();
    	// getExtras returns null when the intent carries no extras, so this screen must be started
    	// with a bundle.
    	Bundle data = intent.getExtras();
    	// The casts require classId to be stored as an Integer and sfck as a String; either is
    	// captured final so the row-click listener can forward it.
    	final Integer classId = (Integer) data.getSerializable("classId");
    	final String sfck=  (String) data.getSerializable("sfck");
    	// A missing className extra makes toString throw here, before the title is set.
    	String className = data.getSerializable("className").toString();
    	// className is expected to be a map's toString text. The title is whatever follows
    	// "lesson_title=" (13 characters) up to the next ", lesson_score=" or "}". For example,
    	// "{lesson_title=Math, lesson_score=成绩:90}" gives "Math".
    	className = className.substring(className.indexOf("lesson_title=")+13).split(", lesson_score=|\\}")[0];
    	
    	// The title becomes the lesson name cut out above, for example "Math".
    	this.setTitle(className);
        
       
        ListView lv = (ListView) findViewById(R.id.main_listview);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        
        try {
        	//创建一个SAXParserFactory的对象
        	SAXParserFactory factory = SAXParserFactory.newInstance();
        	// Namespace-aware parsing hands elements to MainItemHandler with their URI and local
        	// name separated, the same as on the home screen.
        	factory.setNamespaceAware(true);
        	//从Factory对象中获取SAXParser
        	SAXParser parser = factory.newSAXParser();
        	//从SAXParser对象中获取一个XMLReader
        	XMLReader xmlreader = parser.getXMLReader();
        	//实例化ContentHandler的实现类，并传递给XMLReader
        	MainItemHandler handler = new MainItemHandler();
        	xmlreader.setContentHandler(handler);
        	// Lesson entries come from lessonitem.xml in the assets folder, not from the home
        	// list's mainitem.xml.
        	InputSource is = new InputSource(this.getResources().getAssets().open("lessonitem.xml"));
        	//开始解析。。。
        	xmlreader.parse(is);
        	//获取解析后的对象
        	mainItemResource = handler.getMainItemResource();
        } catch (Exception e) {
        	// Only logged, so a failed parse leaves mainItemResource null when the adapter is
        	// built.
        	e.printStackTrace();
        }
        
        //生成适配器的Item和动态数组对应的元素
        SimpleAdapter itemAdapter = new SimpleAdapter(
        		this,                                               //上下文对象
        		mainItemResource.GetAllItemsForListView(),          //数据来源
        		R.layout.main_listview_template,                    //ListItem的XML实现
        		new String[] {"icon","title","remark"},             //动态数组与ListItem对应的字段
        		new int[] {R.id.icon,R.id.title,R.id.remark}        //ListItem的XML文件中对应的ID
        		);
        
        // Rows bind the icon, title and remark keys of each map to the matching views in the
        // shared row template.
        lv.setAdapter(itemAdapter);
        // A transparent cache color hint keeps the list from drawing a solid background while
        // scrolling.
        lv.setCacheColorHint(Color.TRANSPARENT);
       
        
        Drawable drawable = this.getResources().getDrawable(R.drawable.list_item_click_bg);
        // Pressed rows are drawn with list_item_click_bg instead of the default selector.
        lv.setSelector(drawable);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// This handler runs on the UI thread, so the failure Toast can be shown directly
			// without runOnUiThread.
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				pDialog = new ProgressDialog(LessonContentActivity.this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage("正在连接服务器，请稍候...");
				pDialog.setIndeterminate(false);
				pDialog.show();
				
				try{
					Bundle data = new Bundle();
                	// classId goes through its text and back to an int with the same value, for
                	// example 7 becomes "7" and then 7.
                	data.putSerializable("classId",Integer.parseInt(classId.toString()));
                	// sfck is forwarded unchanged so the next screen receives the same value this
                	// one was given.
                	data.putSerializable("sfck",sfck);
			  		
                	System.out.println(classId);
                	
					//跳转到MainItem类中设置的Activity
					Intent intent = new Intent(LessonContentActivity.this,Class.forName("com.zalsario.learning." + mainItemResource.getMainItemList().get(position).getActivity()));
					// The bundle is attached so the started activity can read classId and sfck
					// from its own intent extras.
					intent.putExtras(data);
					//启动新的Activity
					LessonContentActivity.this.startActivity(intent);
		        	// The dialog is closed once startActivity returns.
		        	pDialog.cancel();
				}
				catch(Exception e){
					// On any failure the spinner is closed first and then the error Toast is
					// shown.
					pDialog.cancel();
					Toast.makeText(LessonContentActivity.this, "请求失败！", Toast.LENGTH_LONG).show();
				}
			}
        });
    }
}
