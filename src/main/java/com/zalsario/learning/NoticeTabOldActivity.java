/*
 * Shows three tabs of notices (college, learning centre, course), each filled from its own server
 * endpoint, plus a bottom bar whose buttons switch to other screens or end the process. onCreate
 * first reads the user id from the local login table, then calls connectServer once per endpoint.
 * connectServer posts that id, splits the reply into per-notice fragments, runs each through
 * parseXml, and appends a title/time map and the notice id to a pair of parallel lists. Each
 * ListView is backed by one map list, and its click handler reads the same position in the
 * matching id list, so each pair must stay aligned. The tabs are registered only after all three
 * loads.
 */
package com.zalsario.learning;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalsario.learning.bean.NoticeXy;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NoticeTabOldActivity extends TabActivity {
	/**
	 * Opening tags that parseXml searches for; their lengths are added to the match index so each
	 * value starts just after its tag. The closing tags are spelled out literally in parseXml, so
	 * a change here must be matched there.
	 */
	public static final String TZBID="<tzbid>";
	public static final String TZBT="<tzbt>";
	public static final String TZSJ="<tzsj>";
	/**
	 * <p>课程学习</p>
	 */
	static final int MENU_KCXX=0;
	/**
	 * <p>退出</p>
	 */
	static final int MENU_EXIT=1;
	private LinearLayout linearLayout;
	private LinearLayout publish;
	private LinearLayout change;
	private LinearLayout more;
	private LinearLayout download;
	ListView lv1;
	LoginAdapter m_MyLoginAdapter;
	String userId;
	ProgressDialog pDialog;
	/**
	 * Three pairs of parallel lists, one pair per tab. The first list of each pair holds maps with
	 * keys tzbt and tzsj for the SimpleAdapter, and the second holds the notice id at the same
	 * index. connectServer only appends, so entries from a partly failed load stay in place.
	 */
	ArrayList listXyTz=new ArrayList();
	ArrayList listXyTzId=new ArrayList();
	ArrayList listXxzxTz=new ArrayList();
	ArrayList listXxzxTzId=new ArrayList();
	ArrayList listKcTz=new ArrayList();
	ArrayList listKcTzId=new ArrayList();
	private Cursor cur=null;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_tab);
        TabHost tabHost=this.getTabHost();
        
        
        // Each bottom-bar handler highlights its own button and resets the others. They read
        // publish, change and more through fields assigned further down, which works because the
        // fields are read only when a click arrives, after onCreate has set them all.
        linearLayout=(LinearLayout)this.findViewById(R.id.home);
		linearLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(NoticeTabOldActivity.this,LearningMainActivity.class);
                startActivity(intent);
			}
		});
		
		publish=(LinearLayout)this.findViewById(R.id.publish);
		publish.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(NoticeTabOldActivity.this,LessonActivity.class);
                startActivity(intent);
			}
		});
		
		change=(LinearLayout)this.findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
			}
		});
		// Marks the change button as current when the screen opens; its own handler only updates
		// highlighting and starts nothing.
		change.setBackgroundResource(R.drawable.tab_two_highlight);
		more=(LinearLayout)this.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				// Ends the whole app process rather than finishing just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		
		download=(LinearLayout)this.findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				download.setBackgroundResource(R.drawable.tab_two_highlight);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent = new Intent(NoticeTabOldActivity.this,FileDownActivity.class);
                startActivity(intent);
				
				
			}
		});
        
        
        
  
  
     try {
		//获得数据库信息，取出Userid
            m_MyLoginAdapter = new LoginAdapter(this);
            // Reads the user id from column 1 of the first login row; it must be set before
            // connectServer, which posts it as the par field. With no row, userId stays null.
            m_MyLoginAdapter.open();
            cur=m_MyLoginAdapter.fetchData();
            if (cur.getCount()>0){
            	userId=cur.getString(1);
	            
            }
            m_MyLoginAdapter.close();
            cur.close();
            
	
	    //http请求参数
	     String httpUrl1="http://learning.example/AndroidServer/NoticeXyServlet";  
	     // Loads the first tab's data on this thread before any ListView is touched, so listXyTz
	     // is already filled when the adapter is built below.
	     connectServer(httpUrl1,listXyTz,listXyTzId);   
	      
	     lv1 =(ListView)findViewById(R.id.t1);
	
	     // Spinner shown while the first list is attached; it is cancelled only if attaching
	     // succeeds, otherwise a "request failed" toast appears.
	     pDialog = new ProgressDialog(this);
		 pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 pDialog.setMessage("正在连接服务器，请稍候...");
		 pDialog.setIndeterminate(false);
		 pDialog.show();
		  
		 // Runs on the UI thread, which owns the list; it only wraps the already loaded listXyTz in a
		 // SimpleAdapter that maps tzbt to the title view and tzsj to the remark view.
		 runOnUiThread(new Runnable() {
			  public void run() {
			  try {
			  //加载列表  
				  SimpleAdapter itemAdapter1 = new SimpleAdapter(NoticeTabOldActivity.this, listXyTz, R.layout.file_listview_template, new String[] { "tzbt", "tzsj" }, new int[] { R.id.title, R.id.remark });
				  // A transparent cache colour hint lets the list background show through
				  // while scrolling.
				  lv1.setCacheColorHint(Color.TRANSPARENT);
				  lv1.setAdapter(itemAdapter1); 
				  pDialog.cancel(); 
			  } catch (Exception ex) {
				  Toast.makeText(NoticeTabOldActivity.this, "请求失败！", Toast.LENGTH_LONG).show() ;
			  }
		      }
		 }); 
  
  
   
    // A tap passes the id stored at the same position in listXyTzId, parsed back to an int, to
    // NoticeItemActivity under the key tzId. Example: after ids 5, 9 and 12 were loaded, a tap on
    // row 2 sends tzId 12.
    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener(){     
        public void onItemClick(AdapterView<?> parent,View view,int position,long id){
        Bundle data=new Bundle();
        data.putSerializable("tzId",Integer.parseInt(listXyTzId.get(position).toString()));
        Intent intent = new Intent(NoticeTabOldActivity.this,NoticeItemActivity.class);
        intent.putExtras(data);
        System.out.println(listXyTzId.get(position));
         startActivity(intent);         
        }    
    });

    
    // The second and third tabs repeat the pattern on this thread without a progress dialog: load
    // into their list pair, bind an adapter, and open the tapped notice by id.
    String httpUrl2="http://learning.example/AndroidServer/NoticeXxzxServlet";
    connectServer(httpUrl2,listXxzxTz,listXxzxTzId);        
    ListView lv2 =(ListView)findViewById(R.id.t2);

    SimpleAdapter itemAdapter2 = new SimpleAdapter(this, listXxzxTz, R.layout.file_listview_template, new String[] { "tzbt", "tzsj" }, new int[] { R.id.title, R.id.remark });
   
    lv2.setCacheColorHint(Color.TRANSPARENT);
    lv2.setAdapter(itemAdapter2);
    lv2.setOnItemClickListener(new AdapterView.OnItemClickListener(){     
        public void onItemClick(AdapterView<?> parent,View view,int position,long id){
        Bundle data=new Bundle();
        data.putSerializable("tzId",Integer.parseInt(listXxzxTzId.get(position).toString()));
        Intent intent = new Intent(NoticeTabOldActivity.this,NoticeItemActivity.class);
        intent.putExtras(data);
        System.out.println(listXxzxTzId.get(position));
         startActivity(intent);         
        }    
    });
   
   String httpUrl3="http://learning.example/AndroidServer/NoticeKcServlet";   
   connectServer(httpUrl3, listKcTz, listKcTzId);    
   ListView lv3 =(ListView)findViewById(R.id.t3);

    SimpleAdapter itemAdapter3 = new SimpleAdapter(this, listKcTz, R.layout.file_listview_template, new String[] { "tzbt", "tzsj" }, new int[] { R.id.title, R.id.remark });
   
    lv3.setCacheColorHint(Color.TRANSPARENT);
    lv3.setAdapter(itemAdapter3);
    lv3.setOnItemClickListener(new AdapterView.OnItemClickListener(){     
        public void onItemClick(AdapterView<?> parent,View view,int position,long id){
        Bundle data=new Bundle();
        data.putSerializable("tzId",Integer.parseInt(listKcTzId.get(position).toString()));
        Intent intent = new Intent(NoticeTabOldActivity.this,NoticeItemActivity.class);
        intent.putExtras(data);
        System.out.println(listKcTzId.get(position));
        startActivity(intent);         
        }    
    });
  
  
  
 } catch (Exception e) {
	// Any failure in the user lookup or the list setup lands here; the rest of the block is
	// skipped, but the tabs below are still added.
	e.printStackTrace();
   }     
    
    
    

    //tabHost设置tab项目
  
    tabHost.addTab(
    		tabHost.newTabSpec("\ufffd\u043b\ufffd\ufffd\ufffd1")
    		.setIndicator("学院通知",this.getResources().getDrawable(R.drawable.item_icon_xy))
    		.setContent(R.id.t1));
    // Each tab's content is the ListView with the matching id (t1 college, t2 learning centre, t3
    // course), so the lists filled above become the tab pages.
    tabHost.addTab(
    		tabHost.newTabSpec("\ufffd\u043b\ufffd\ufffd\ufffd2")
    		.setIndicator("学习中心通知",this.getResources().getDrawable(R.drawable.item_icon_xxzx))
    		.setContent(R.id.t2)
    		);
    tabHost.addTab(
    		tabHost.newTabSpec("\ufffd\u043b\ufffd\ufffd\ufffd3")
    		.setIndicator("课程通知",this.getResources().getDrawable(R.drawable.change))
    		.setContent(R.id.t3));
    tabHost.setBackgroundResource(R.drawable.main_bg);
    // Opens on the college-notice tab.
    tabHost.setCurrentTab(0);
  
    }
     
    /**
	 * <p>从单条通知的XML片段中截取通知ID、标题和时间</p>
	 * @param xmlStr
	 * @return 封装了解析结果的NoticeXy实例
	 */
	public NoticeXy parseXml(String xmlStr) throws Exception{
		NoticeXy fdata=new NoticeXy();
		
		// Each value is the text between an opening tag and its closing tag, found with indexOf.
		// Example: for <tzbid>7</tzbid>..., the start is 0+7=7 and the end is 8, giving "7". A
		// missing tag makes indexOf return -1, so substring or parseInt throws and the caller's
		// catch takes over.
		fdata.setTzb_id(Integer.parseInt(xmlStr.substring(xmlStr.indexOf(TZBID)+TZBID.length(), xmlStr.indexOf("</tzbid>"))));
		fdata.setTzbt(xmlStr.substring(xmlStr.indexOf(TZBT)+TZBT.length(), xmlStr.indexOf("</tzbt>")));
		fdata.setTzsj(xmlStr.substring(xmlStr.indexOf(TZSJ)+TZSJ.length(), xmlStr.indexOf("</tzsj>")));
		return fdata;
	
	}
	
	
	/**
	 * <p>http请求方法</p>
	 * @param httpUrl
	 * @param listTz
	 * @param listTzId
	 * 
	 */
public void connectServer(String httpUrl,ArrayList listTz,ArrayList listTzId){
	    //建立http请求
	    HttpPost httpRequest=new HttpPost(httpUrl);
	    // Posts the user id as form field par, encoded as gb2312, then turns the reply body into
	    // notices.
	    try{
		    //Post参数
		    ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("par",userId));
		    HttpEntity httpEntity=new UrlEncodedFormEntity(params,"gb2312");
		    httpRequest.setEntity(httpEntity);
		    //获取HttpClient对象
		    HttpClient httpClient=new DefaultHttpClient();
		    //获取http响应
		    HttpResponse httpResponse=httpClient.execute(httpRequest);
		    String responseText=EntityUtils.toString(httpResponse.getEntity());
		    //将获取的内容解析
		    responseText=EscapeUnescape.unescape(responseText);
		    // Each notice in the reply is wrapped in fdate tags. Dropping every opening tag and
		    // splitting on the closing one leaves one fragment per notice. Example:
		    // <fdate>A</fdate><fdate>B</fdate> becomes A</fdate>B</fdate>, which splits into A and
		    // B because String.split drops the trailing empty piece.
		    responseText=responseText.trim().replaceAll("<fdate>", "");
		    
		    String [] xmlArray = responseText.split("</fdate>");
		    
		   System.out.println(xmlArray[0]);
		    	    
		    // Scratch arrays of titles, times and ids per fragment; only the list entries outlive
		    // the call.
		    String[] tzbt=new String[xmlArray.length];
		    String[] tzsj=new String[xmlArray.length];
		    int[]tzbId=new int[xmlArray.length];
		    
		    
		    
		    for(int i = 0; i < xmlArray.length; i++){
		    	//解析单条通知
		    	NoticeXy fdata = parseXml(xmlArray[i]);
		    	System.out.println(fdata.getTzbt());
		    	tzbt[i]=fdata.getTzbt();
		    	tzsj[i]=fdata.getTzsj();
		    	tzbId[i]=fdata.getTzb_id();
		    	
		    	HashMap map = new HashMap();
		    	map.put("tzbt",tzbt[i]);
		    	map.put("tzsj",tzsj[i]);
		    	// The map and the id are appended together, so index i in both lists describes the
		    	// same notice, which the click handlers rely on.
		    	listTz.add(map);
		    	listTzId.add(tzbId[i]);
		    	System.out.println(listTz.get(i));
		    	
		    }
		    
		    System.out.println(responseText);
	    	
	}catch(UnsupportedEncodingException e){
   	   // Every failure is only printed. The caller gets no signal, and the lists keep whatever
   	   // entries were added before the failure.
   	   e.printStackTrace();
    }catch(ClientProtocolException e) {
		e.printStackTrace();
	} catch (ParseException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
   
  
}
    
/**
 * <p>产生系统菜单(课程学习、退出)</p>
 */
@Override
public boolean onCreateOptionsMenu(Menu menu)
{
	
	// The item ids MENU_KCXX and MENU_EXIT tie these entries to the switch in
	// onOptionsItemSelected.
	menu.add(Menu.NONE,MENU_KCXX,Menu.NONE,"课程学习").setIcon(R.drawable.item_icon_learn);
	menu.add(Menu.NONE,MENU_EXIT,Menu.NONE,"返回").setIcon(R.drawable.item_icon_xy);
	return true;
}   

@Override
  public boolean onOptionsItemSelected(MenuItem item)
	{
	switch(item.getItemId())
	   {  case MENU_KCXX:
          {
        	  // The course-study entry opens TestActivity.
        	  Intent intent = new Intent(NoticeTabOldActivity.this,TestActivity.class);
    
        	  this.startActivity(intent);
        	  
					break;
          }
       case MENU_EXIT:
		  {   					
        	  // Exit ends the whole process, like the more button.
        	  android.os.Process.killProcess(android.os.Process.myPid());
		     break;
		   }
	    }
	return super.onOptionsItemSelected(item);
	}
}
