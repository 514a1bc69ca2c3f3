/*
 * Shows the list of notices fetched for the stored user. onCreate reads the user id from the local
 * login table and posts it to the notice servlet. It then unescapes the reply and cuts it into one
 * record per closing fdate tag. parseXml turns each record into a NoticeXy from the text between
 * its tzbid, tzbt and tzsj tags. Titles and times fill the ListView through two parallel lists
 * whose indexes match list positions, and a tap opens NoticeItemActivity with the matching notice
 * id.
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
import java.util.List;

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

public class NoticeXyActivity extends Activity{
	/**
	 * Opening tags used by parseXml; each value is read from just after its opening tag up to the
	 * first matching closing tag.
	 */
	public static final String TZBID = "<tzbid>";
	public static final String TZBT = "<tzbt>";
	public static final String TZSJ = "<tzsj>";
	String userId;
	/**
	 * Row maps for the SimpleAdapter, keyed tzbt and tzsj; entry i pairs with entry i of listTzId,
	 * which lets the click handler map a list position to a notice id.
	 */
	ArrayList listTz=new ArrayList();//用来存放解析的xml，显示在listView上
	ArrayList listTzId=new ArrayList();
	LoginAdapter m_MyLoginAdapter;
	private Cursor cur = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		this.setTitle("学院通知");
		try{
			//从数据库中取得存储的userId
			m_MyLoginAdapter = new LoginAdapter(this);
			m_MyLoginAdapter.open();
			cur = m_MyLoginAdapter.fetchData();
			// Column 1 holds the user id; when the login table has no row, userId stays null and
			// is still sent as the par value.
			if (cur.getCount()>0)
			{
				userId=cur.getString(1);
			}
			m_MyLoginAdapter.close();
			cur.close();
			/*****发送HTTP请求******/
			
			String httpUrl = "http://portal.example/AndroidServer/AlbetoNoticeXyServlet";
			HttpPost httpRequest = new HttpPost(httpUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("par", userId));
			//传递一个UrlEncodedFormEntity对象给HttpPost的 setEntity方法
			HttpEntity httpEntity = new UrlEncodedFormEntity(params, "gb2312");
			httpRequest.setEntity(httpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			String responseText = EntityUtils.toString(httpResponse.getEntity());
			String xmlStr = EscapeUnescape.unescape(responseText);//对接收数据进行转义
			/**
			 * 解析返回的 xml数据
			 */
			xmlStr=xmlStr.trim().replaceAll("<fdate>", "");
			// Removing every fdate opening tag and splitting on the closing tag leaves one record
			// per element, e.g.
			// "<fdate><tzbid>3</tzbid>...</fdate><fdate><tzbid>4</tzbid>...</fdate>" gives two
			// elements; split drops the empty string after the last closing tag.
			String[] xmlArray=xmlStr.split("</fdate>");
			System.out.println(xmlArray[0]);
			String[] tzbt=new String[xmlArray.length];
			String[] tzsj=new String[xmlArray.length];
			int[] tzbId=new int[xmlArray.length];
			// An exception in any record, such as a missing tag or a non-numeric id, leaves this
			// block, so later records are not read and the adapter and click listener below are
			// never set.
			try{
				for(int i=0;i<xmlArray.length;i++)
				{
					NoticeXy fdata=parseXml(xmlArray[i]);
					System.out.println(fdata.getTzbt());
					//将通知标题和通知时间一起显示在ListView中
					tzbt[i]=fdata.getTzbt();
					tzsj[i]=fdata.getTzsj();
					tzbId[i]=fdata.getTzb_id();
					HashMap map=new HashMap();
					map.put("tzbt", tzbt[i]);
					map.put("tzsj", tzsj[i]);
					listTz.add(map);
						
					listTzId.add(tzbId[i]);
						
					System.out.println(listTz.get(i));
					
					
					
				}
				
				/*
				 * 将通知信息以ListView列表的形式展示出来
				 */
				ListView lv = (ListView)findViewById(R.id.t1);
			    System.out.println(tzbt[0]);
			    // The from keys must match the map keys put above; the title goes to R.id.title
			    // and the time to R.id.remark.
			    SimpleAdapter itemAdapter=new SimpleAdapter(this,listTz,R.layout.main_listview_template,new String[]{"tzbt","tzsj"} , new int[]{R.id.title,R.id.remark} );
			    lv.setCacheColorHint(Color.TRANSPARENT);
			    lv.setAdapter(itemAdapter);
			    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						/*
						 * 跳转到NoticeItemActivity来显示通知的具体内容
						 */
						 Bundle bundle2 = new Bundle(); 
						 // listTzId is a raw list holding boxed ids, so the id is recovered
						 // through toString and parseInt and passed on under the key tzId.
						 bundle2.putSerializable("tzId", Integer.parseInt(listTzId.get(position).toString()));  

			             Intent intent = new Intent(NoticeXyActivity.this,NoticeItemActivity.class);  
			             intent.putExtras(bundle2); 
			             System.out.println(listTzId.get(position));
			              //启动Activity 
			             startActivity( intent); 
					}
					
				});
			        
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			System.out.println(xmlStr);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 解析xml文件，返回通知实体
	 */
	public NoticeXy parseXml(String xmlStr) throws Exception
	{
		NoticeXy fdata=new NoticeXy();
		// Example: for "<tzbid>12</tzbid><tzbt>Exam</tzbt><tzsj>x</tzsj>", the id runs from 0+7 to
		// index 9, giving "12"; a missing tag makes indexOf return -1 and substring or parseInt
		// throw to the caller.
		fdata.setTzb_id(Integer.parseInt(xmlStr.substring(xmlStr.indexOf(TZBID)
				+ TZBID.length(), xmlStr.indexOf("</tzbid>"))));
		fdata.setTzbt(xmlStr.substring(xmlStr.indexOf(TZBT)
				+ TZBT.length(), xmlStr.indexOf("</tzbt>")));
		fdata.setTzsj(xmlStr.substring(xmlStr.indexOf(TZSJ)
				+ TZSJ.length(), xmlStr.indexOf("</tzsj>")));
		return fdata;
	}

}
