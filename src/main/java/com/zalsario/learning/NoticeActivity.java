/*
 * Builds a tappable menu from the bundled asset noticeitem.xml. onCreate runs the file through a
 * SAX reader whose MainItemHandler collects the entries into a MainItemResource. It then binds
 * that resource's list data to the ListView through a SimpleAdapter using the icon, title and
 * remark keys. Tapping row N looks up entry N, turns its activity value into a class in this
 * package by reflection, and starts it.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalsario.learning.data.MainItemResource;
import com.zalsario.learning.sax.MainItemHandler;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NoticeActivity extends Activity {

	/**
	 * Filled once by the parse in onCreate and read again by the click listener, so a row position
	 * indexes its item list directly.
	 */
	private MainItemResource mainItemResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticemain);
		setTitle("我的通知");
		ListView lv = (ListView) findViewById(R.id.noticemain_listview);

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlreader = parser.getXMLReader();
			MainItemHandler handler = new MainItemHandler();
			xmlreader.setContentHandler(handler);

			xmlreader.parse(new InputSource(getResources().getAssets().open(
					"noticeitem.xml")));
			mainItemResource = handler.getMainItemResource();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ListView适配器
		SimpleAdapter itemAdapter = new SimpleAdapter(this,
				mainItemResource.GetAllItemsForListView(),
				R.layout.main_listview_template, new String[] { "icon",
						"title", "remark" }, new int[] {
						R.id.icon, R.id.title, R.id.remark });

		lv.setAdapter(itemAdapter);
		lv.setCacheColorHint(Color.TRANSPARENT);

		Drawable drawable = this.getResources().getDrawable(
				R.drawable.list_item_click_bg);

		lv.setSelector(drawable);

		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// For an entry whose activity is NoticeTabActivity, the name becomes
					// com.zalsario.learning.NoticeTabActivity; a name with no matching class is
					// caught below and no screen opens.
					Intent intent = new Intent(NoticeActivity.this, Class
							.forName("com.zalsario.learning."
									+ mainItemResource.getMainItemList().get(
											position).getActivity()));
					startActivity(intent);
				} catch (ClassNotFoundException e) {

					e.printStackTrace();
				}
			}
		});
	}
}
