/*
 * Lists the notices for one class, under the same tab bar as the other screens. In onCreate it
 * reads classId from the intent and POSTs it as form parameter par to a notice servlet. It then
 * unescapes the reply, splits it into one chunk per notice and parses each chunk with parseXml by
 * plain string search. Titles and times fill listTz, and ids go into the parallel listTzId, so the
 * same row index points to the same notice in both lists. A row click opens NoticeItemActivity
 * with that row's id; an empty reply shows a single placeholder row instead.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalsario.learning.bean.NoticeXy;
import com.zalsario.learning.util.EscapeUnescape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LessonNoticeActivity extends Activity {		

    /**
     * Opening-tag markers searched by parseXml; a field's value is the text between one of these
     * and its matching closing tag.
     */
    public final static String TZBT = "<tzbt>";					  //通知的标题
    public final static String TZSJ = "<tzsj>";					  //通知的发布时间
    public final static String TZBID = "<tzbid>";
    
    /**
     * Raw list of HashMaps with keys tzbt and tzsj that serves as the adapter's data source, one
     * map per notice row.
     */
    ArrayList listTz = new ArrayList();                            //存放通知标题和通知时间                
    /**
     * Parallel to listTz: entry i holds the id of the notice shown at row i, so a click position
     * maps directly to an id.
     */
    ArrayList listTzId = new ArrayList();                          //存放通知ID

	private LinearLayout linearLayout;
	private LinearLayout publish;
	private LinearLayout change;
	private LinearLayout more;
	private LinearLayout download;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//选项卡
        linearLayout = (LinearLayout) this.findViewById(R.id.home);
        linearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				// 新建一个Intent对象
				Intent intent = new Intent(LessonNoticeActivity.this,
						LearningMainActivity.class);
				// 跳转到LearningMainActivity
				LessonNoticeActivity.this.startActivity(intent);
			}
		});
        // Home is highlighted when this screen opens.
        linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
        
		publish = (LinearLayout) this.findViewById(R.id.publish);
		publish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);

				// 新建一个Intent对象
				Intent intent = new Intent(LessonNoticeActivity.this,
						LessonActivity.class);
				// 跳转到LessonActivity
				LessonNoticeActivity.this.startActivity(intent);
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
				Intent intent = new Intent(LessonNoticeActivity.this,
						NoticeTabActivity.class);
				// 跳转到NoticeTabActivity
				LessonNoticeActivity.this.startActivity(intent);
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
				Intent intent = new Intent(LessonNoticeActivity.this,
						FileDownActivity.class);
				// 跳转到FileDownActivity
				LessonNoticeActivity.this.startActivity(intent);
			}
		});
    	
    	//获得Intent传送过来的数据
    	Intent intent = getIntent();
    	// getExtras returns null when no extras were sent, so this screen must be started with a
    	// bundle holding classId.
    	Bundle data = intent.getExtras();
    	// classId must be stored as an Integer; if it is missing, the toString call below throws
    	// inside the try and the list stays empty.
    	Integer classId = (Integer) data.getSerializable("classId");
    	System.out.println(classId);
  	    
  	    try{
			String httpUrl = "http://learning.example/AndroidServer/NoticeLessonServlet";
			// The request is built and executed inside onCreate, so the screen is filled only
			// after the reply has been read.
			HttpPost httpRequest =new HttpPost(httpUrl);
			
			 //Post请求的参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The class id is sent as its decimal text under the name par, for example 12 becomes
			// "12".
			params.add(new BasicNameValuePair("par", classId.toString()));
			
  	    	//参数按gb2312编码
  	    	HttpEntity httpentity = new UrlEncodedFormEntity(params,"gb2312");
  	    	// The form body carries par=<id> with the value encoded in gb2312.
  	    	httpRequest.setEntity(httpentity);
  	    	HttpClient httpClient = new DefaultHttpClient();
  	    	// execute blocks the thread running onCreate until the server answers or the request
  	    	// fails with an exception.
  	    	HttpResponse httpResponse = httpClient.execute(httpRequest);
  	    	//定一个String来接受响应中的实体中的数据
  	    	String str = EntityUtils.toString(httpResponse.getEntity());
  	    	//解码
  	    	str = EscapeUnescape.unescape(str);
  	    	// Each notice record ends with "</fdate>". Trimming the reply's surrounding white space,
  	    	// removing the opening tags and splitting on the closing tag gives one chunk per notice;
  	    	// trailing empty strings are dropped by split.
  	    	str = str.trim().replaceAll("<fdate>", "");
  	    	
  	    	// For example, "<fdate><tzbid>3</tzbid><tzbt>A</tzbt><tzsj>B</tzsj></fdate>" yields
  	    	// the single chunk "<tzbid>3</tzbid><tzbt>A</tzbt><tzsj>B</tzsj>".
  	    	String[] xmlArray = str.split("</fdate>");
  	    	System.out.println(xmlArray[0]);
  	    	// The three arrays are sized to the chunk count, so index i in each refers to chunk i.
  	    	String[] tzbt = new String[xmlArray.length];
  	    	String[] tzsj = new String[xmlArray.length];
  	    	int[] tzbId = new int[xmlArray.length];

  	    	// The test is on str rather than xmlArray.length, because splitting an empty string
  	    	// still gives one empty chunk that parseXml could not read.
  	    	if(!("".equals(str))){
	  	    	for (int i = 0 ; i < xmlArray.length ; i++) {
	  	    		
	 			   //调用解析程序解析通知文件
	 			   NoticeXy fdata = parseXml(xmlArray[i]);
	 			   System.out.println(fdata.getTzbt());
	 			   tzbt[i] = fdata.getTzbt();
	 			   tzsj[i] = fdata.getTzsj();
	 			   tzbId[i] = fdata.getTzb_id();

        		   //生成一条通知建立一个元素
        		   HashMap map = new HashMap();

        		   // These keys must match the from-array given to the adapter below.
        		   map.put("tzbt", tzbt[i]);
	        	   map.put("tzsj",tzsj[i]);
	        		   listTz.add(map);
	        		   // The id is appended in the same iteration as its map so both lists stay
	        		   // index-aligned.
	        		   listTzId.add(tzbId[i]);
	        		   System.out.println(listTz.get(i));
	  	    	}
        	//获取界面组件
        	ListView lv = (ListView) findViewById(R.id.main_listview);
        	// Only tzbt and tzsj are bound, to R.id.title and R.id.remark; the template's icon
        	// view gets no data here.
        	SimpleAdapter itemAdapter = new SimpleAdapter(
        			this,                                                           //上下文对象
        			listTz,                                                              //数据来源
        			R.layout.main_listview_template,                          //ListItem的XML实现
        			//动态数组与ListItem对应的字段                                                               
					new String[] {"tzbt","tzsj"},
        			//ListItem的XML中的布局文件中对应的ID
        			new int[] {R.id.title,R.id.remark}  
        	);

        	// A transparent cache color hint keeps the list from drawing a solid background while
        	// scrolling.
        	lv.setCacheColorHint(Color.TRANSPARENT);
        	// Rows become visible once this adapter is attached.
        	lv.setAdapter(itemAdapter);

        	//为ListView绑定单击监听器                                                                
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        			Bundle data = new Bundle();
        			// listTzId holds boxed Integers, so this round-trips the id through its text,
        			// for example 3 becomes "3" and then 3.
        			data.putSerializable("tzId",Integer.parseInt(listTzId.get(position).toString()));
	        		
        			//创建Intent对象
        			Intent intent = new Intent(LessonNoticeActivity.this,NoticeItemActivity.class);
	        		
        			//传递数据
        			intent.putExtras(data);
        	   
        			// Logs the id that is passed to NoticeItemActivity.
        			System.out.println(listTzId.get(position));
        			//启动Activity
        			LessonNoticeActivity.this.startActivity(intent);
        		}
        	});
  	    	}
  	    	else{
  	    		// Placeholder row shown when the reply holds no notices; it is not clickable
  	    		// because no listener is set in this branch.
  	    		String title = "暂无相关通知!";
  	    		//生成一条通知建立一个元素
				HashMap map = new HashMap();
        		map.put("tzbt", title);
        		// listTzId is left empty here, matching the absence of a click listener.
        		listTz.add(map);
        		
        		ListView lv = (ListView) findViewById(R.id.main_listview);
        		SimpleAdapter itemAdapter = new SimpleAdapter(
        				this,                                                           //上下文对象
            			listTz,                                                              //数据来源
            			R.layout.main_listview_template,                          //ListItem的XML实现
            			//动态数组与ListItem对应的字段                                                               
    					new String[] {"tzbt"},
            			//ListItem的XML中的布局文件中对应的ID
            			new int[] {R.id.title}  
            	);

            	// A transparent cache color hint avoids a solid background while scrolling the
            	// placeholder list.
            	lv.setCacheColorHint(Color.TRANSPARENT);
            	lv.setAdapter(itemAdapter);
  	    	}
  	    
  	    } catch (Exception e) {
  	    	// Network, decoding and parsing failures are only logged, and the list is left without
  	    	// an adapter.
  	    	e.printStackTrace();
  	    }	
	}
	
	
	/**解析数据 ****/
	public NoticeXy parseXml(String xmlStr) throws Exception {
		//解析单个通知的文件
		 NoticeXy fdata = new NoticeXy();
		 //取出通知id
		 fdata.setTzb_id(Integer.parseInt(xmlStr.substring(xmlStr.indexOf(TZBID) + TZBID.length(), xmlStr.indexOf("</tzbid>"))));
		 //取出通知标题
		 fdata.setTzbt(xmlStr.substring(xmlStr.indexOf(TZBT) + TZBT.length(), xmlStr.indexOf("</tzbt>")));
		 //取出通知的发布时间
		 fdata.setTzsj(xmlStr.substring(xmlStr.indexOf(TZSJ) + TZSJ.length(), xmlStr.indexOf("</tzsj>")));
		 // Each field is the text between the first opening tag and the first matching closing
		 // tag. For example, "<tzbid>3</tzbid><tzbt>A</tzbt><tzsj>B</tzsj>" gives id 3, title "A"
		 // and time "B". A missing tag makes indexOf return -1, so substring throws, and
		 // non-numeric id text makes parseInt throw NumberFormatException; either exception
		 // reaches the caller.
		 return fdata;
		}
}
