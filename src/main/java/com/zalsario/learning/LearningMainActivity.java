/*
 * Builds the home screen, which has a five-tab bar and a list of entries. Each tab's click handler
 * highlights that tab, resets the other tabs to normal and either starts another activity or ends
 * the process. The list is filled from the asset mainitem.xml: SAX parsing through MainItemHandler
 * produces a MainItemResource, and a SimpleAdapter binds its rows. Clicking a row shows a spinner
 * and, on a worker thread, resolves the row's activity name to a class in com.zalsario.learning
 * and starts it. The parsed resource is shared between building the adapter and handling clicks,
 * so the parse must finish first.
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
 * 主页面
 */
public class LearningMainActivity extends Activity {
	/**
	 * Set by the SAX parse in onCreate and stays null if that parse throws; it is read again by
	 * every row click to find the activity to open.
	 */
	private MainItemResource mainItemResource;
	/**
	 * Replaced by a new dialog on each row click; the worker thread reads this field when it
	 * cancels.
	 */
	ProgressDialog pDialog;
	
	/**
	 * Home tab; the other four fields are the remaining tab buttons, each found by id in onCreate.
	 */
	private LinearLayout linearLayout;
	private LinearLayout publish;
	private LinearLayout change;
	private LinearLayout more;
	private LinearLayout download;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle("示例学习");

        //获取界面组件
        ListView lv = (ListView) findViewById(R.id.main_listview);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        
      //选项卡
        linearLayout = (LinearLayout) this.findViewById(R.id.home);
        // This listener uses publish, change and more before they are assigned below; that works
        // because the fields are read only when a click happens, after onCreate has set them all.
        linearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
			}
		});
        // Home starts out as the highlighted tab on this screen.
        linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
        
		publish = (LinearLayout) this.findViewById(R.id.publish);
		publish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				// 新建一个Intent对象
				Intent intent = new Intent(LearningMainActivity.this,
						LessonActivity.class);
				// 跳转到LessonActivity
				LearningMainActivity.this.startActivity(intent);
			}
		});

		change = (LinearLayout) this.findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				
				// 新建一个Intent对象
				Intent intent = new Intent(LearningMainActivity.this,
						NoticeTabActivity.class);
				// 跳转到NoticeTabActivity
				LearningMainActivity.this.startActivity(intent);
			}
		});

		// Tapping this tab ends the whole app process rather than just finishing this activity.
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
		
		// Download highlights itself and resets all four other tabs before opening the download
		// screen.
		download = (LinearLayout) this.findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				
				Intent intent = new Intent(LearningMainActivity.this,FileDownActivity.class);
				 // 跳转到FileDownActivity
				LearningMainActivity.this.startActivity(intent);
			}
		});
		
        try {
        	//创建一个SAXParserFactory的对象
        	SAXParserFactory factory = SAXParserFactory.newInstance();
        	// With namespace awareness on, the reader passes elements to MainItemHandler with
        	// their namespace URI and local name split apart.
        	factory.setNamespaceAware(true);
        	//从Factory对象中获取SAXParser
        	SAXParser parser = factory.newSAXParser();
        	//从SAXParser对象中获取一个XMLReader
        	XMLReader xmlreader = parser.getXMLReader();
        	//实例化ContentHandler的实现类，并传递给XMLReader
        	MainItemHandler handler = new MainItemHandler();
        	xmlreader.setContentHandler(handler);
        	// Reads mainitem.xml from the app's assets folder; a missing asset throws and lands in
        	// the catch below.
        	InputSource is = new InputSource(this.getResources().getAssets().open("mainitem.xml"));
        	//开始解析。。。
        	xmlreader.parse(is);
        	//获取解析后的对象
        	mainItemResource = handler.getMainItemResource();
        } catch (Exception e) {
        	// A parse failure is only logged, so control reaches the adapter code with
        	// mainItemResource still null.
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
        
        // Each map from GetAllItemsForListView is bound by key, pairing icon, title and remark
        // with R.id.icon, R.id.title and R.id.remark in the row template by matching array
        // position.
        lv.setAdapter(itemAdapter);
        // A transparent cache color hint stops the list from drawing a solid background behind itself
        // while scrolling.
        lv.setCacheColorHint(Color.TRANSPARENT);
        // This drawable replaces the default highlight drawn on a pressed row.
        Drawable drawable = this.getResources().getDrawable(R.drawable.list_item_click_bg);
        lv.setSelector(drawable);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position is final so the anonymous thread can capture it.
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				pDialog = new ProgressDialog(LearningMainActivity.this);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.setMessage("正在连接服务器，请稍候...");
				pDialog.setIndeterminate(false);
				pDialog.show();
				// Runs on a worker thread: the dialog is cancelled on success and on failure, and the
				// failure Toast is shown on the UI thread.
				new Thread(){
					// The target class name is the package prefix plus the row's activity name, so
					// a row whose activity is "LessonActivity" resolves to
					// com.zalsario.learning.LessonActivity. An unknown name or an out-of-range
					// position throws and goes to the catch.
					public void run(){
						try
						{
							//跳转到MainItem类中设置的Activity
							Intent intent = new Intent(LearningMainActivity.this,Class.forName("com.zalsario.learning." + mainItemResource.getMainItemList().get(position).getActivity()));
							//启动新的Activity
				        	LearningMainActivity.this.startActivity(intent);
				        	// The dialog is closed only after startActivity has returned.
				        	pDialog.cancel();
						}
						catch(Exception e){
							pDialog.cancel();
							// A Toast has to be created on the UI thread, so the failure message
							// is posted there from this worker thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(LearningMainActivity.this, "请求失败！", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}.start();
			}
        });
    }
}
