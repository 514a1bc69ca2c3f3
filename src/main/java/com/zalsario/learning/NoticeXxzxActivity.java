/*
 * Shows only the learning-centre notices as one list, doing the whole load inline in onCreate. It
 * reads the user id from the login table, posts it, splits the reply into per-notice fragments,
 * parses each with parseXml and binds the results. Titles and times go into listTz and ids into
 * listTzId at matching indexes, and a tap on a row opens NoticeItemActivity with that row's id.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalsario.learning.bean.NoticeXy;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NoticeXxzxActivity extends Activity {
	
	
	/**
	 * Opening tags matched by parseXml; the closing tags are spelled out there.
	 */
	public static final String TZBID="<tzbid>";
	public static final String TZBT="<tzbt>";
	public static final String TZSJ="<tzsj>";
	
	ArrayList listTz=new ArrayList();
	ArrayList listTzId=new ArrayList();
	LoginAdapter m_MyLoginAdapter;
	String userId;
	private Cursor cur=null;
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.notice_tab);
	        setTitle("学习中心通知");
	        
	try {
					  //获得数据库信息，取出Userid
		          m_MyLoginAdapter = new LoginAdapter(this);
		          m_MyLoginAdapter.open();
		          cur=m_MyLoginAdapter.fetchData();
		          // userId comes from column 1 of the first login row and is posted as par; with
		          // no row it stays null.
		          if (cur.getCount()>0){
		          	userId=cur.getString(1);
			            
		          }
		          m_MyLoginAdapter.close();
		          cur.close();
		//http请求参数
		     String httpUrl="http://learning.example/AndroidServer/NoticeXxzxServlet";
		     //建立http请求
		     HttpPost httpRequest=new HttpPost(httpUrl);	    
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
		    // Removing the opening fdate tags and splitting on the closing ones yields one
		    // fragment per notice, as in NoticeTabOldActivity.connectServer.
		    responseText=responseText.trim().replaceAll("<fdate>", "");
		    String [] xmlArray = responseText.split("</fdate>");
		   System.out.println(xmlArray[0]);

		    	    
		    String[] tzbt=new String[xmlArray.length];
		    String[] tzsj=new String[xmlArray.length];
		    int[]tzbId=new int[xmlArray.length];
		// The inner try covers parsing and list setup. If any fragment fails to parse, the adapter
		// and click handler are never set, yet the raw reply is still printed after the catch.
		try{
		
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
		    	listTz.add(map);
		    	listTzId.add(tzbId[i]);
		    	System.out.println(listTz.get(i));
		    	
		    }
			// The list is the t2 view inside the shared notice_tab layout, with rows built from
			// main_listview_template.
			ListView lv =(ListView)findViewById(R.id.t2);
            System.out.println(tzbt[0]);
	        SimpleAdapter itemAdapter = new SimpleAdapter(this, listTz, R.layout.main_listview_template, new String[] { "tzbt", "tzsj" }, new int [] { R.id.title, R.id.remark });
	        lv.setCacheColorHint(Color.TRANSPARENT);
	       
	        lv.setAdapter(itemAdapter);
  
        
        // The tapped position indexes listTzId, whose entries were added in step with listTz, and
        // the int id is sent under the key tzId.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){     
            public void onItemClick(AdapterView<?> parent,View view,int position,long id){
          Bundle data=new Bundle();
          data.putSerializable("tzId",Integer.parseInt(listTzId.get(position).toString()));
          Intent intent = new Intent(NoticeXxzxActivity.this,NoticeItemActivity.class);
          intent.putExtras(data);
          System.out.println(listTzId.get(position));
          startActivity(intent);   
         
            }
            
        });
        
        
		}catch(Exception e){
			e.printStackTrace();
		}
				   System.out.println(responseText);
          
        
		    	
		}catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
   
	}	    
/**
	 * <p>从单条通知的XML片段中截取通知ID、标题和时间</p>
	 * @param xmlStr
	 * @return 封装了解析结果的NoticeXy实例
	 */
	public NoticeXy parseXml(String xmlStr) throws Exception{
		NoticeXy fdata=new NoticeXy();
		
		// Same tag slicing as in NoticeTabOldActivity: each value runs from the opening tag's
		// index plus its length up to the closing tag's index, and a missing tag throws.
		fdata.setTzb_id(Integer.parseInt(xmlStr.substring(xmlStr.indexOf(TZBID)+TZBID.length(), xmlStr.indexOf("</tzbid>"))));
		fdata.setTzbt(xmlStr.substring(xmlStr.indexOf(TZBT)+TZBT.length(), xmlStr.indexOf("</tzbt>")));
		fdata.setTzsj(xmlStr.substring(xmlStr.indexOf(TZSJ)+TZSJ.length(), xmlStr.indexOf("</tzsj>")));
		return fdata;	
	}
}
