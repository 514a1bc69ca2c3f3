/*
 * Shows the logged-in student's registration records in a list, under a five-button tab bar.
 * onCreate wires the tabs, reads the student number from the local login table through
 * LoginAdapter, posts it as the form field par, and splits the reply into one chunk per </fdate>
 * terminator. Each chunk goes through parseXml into a Zcxx, whose two strings become a row map in
 * listZcxx bound to the ListView. An empty reply shows a single placeholder row instead, and any
 * failure along the way is caught and only printed.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalsario.learning.bean.Zcxx;
import com.zalsario.learning.sqlite.LoginAdapter;
import com.zalsario.learning.util.EscapeUnescape;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ZcxxActivity extends Activity {
	
	private LinearLayout linearLayout;//首页按钮
	private LinearLayout publish;//课程按钮
	private LinearLayout download;//下载按钮
	private LinearLayout change;//通知按钮
	private LinearLayout more;//更多按钮
	
	LoginAdapter m_MyLoginAdapter;
	
	String userId;
	
	/**
	 * Rows for the SimpleAdapter: each element is a HashMap keyed sj and zczt, or a single zcxx
	 * entry for the placeholder row.
	 */
	ArrayList listZcxx=new ArrayList();//注册信息
	
	private Cursor cur=null;//游标
	
	/**
	 * Opening tags that parseXml searches for; the closing tag is built by putting </ before the
	 * tag minus its leading <, so <sj> pairs with </sj>.
	 */
	public static final String SJ="<sj>";//注册时间
	public static final String ZCZT="<zczt>";//注册状态
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        linearLayout=(LinearLayout) findViewById(R.id.home);
        // Each tab listener sets its own tab to the highlight background and the others to the
        // normal one before opening its screen; home opens LearningMainActivity.
        linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent=new Intent(ZcxxActivity.this,LearningMainActivity.class);
				startActivity(intent);
			}
        	
        	
        });
        linearLayout.setBackgroundResource(R.drawable.tab_two_highlight);
        
        publish=(LinearLayout) findViewById(R.id.publish);
        publish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publish.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent=new Intent(ZcxxActivity.this,LessonActivity.class);
				startActivity(intent);
			}
		});
        
        change=(LinearLayout) findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				change.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent=new Intent(ZcxxActivity.this,NoticeTabActivity.class);
				startActivity(intent);
			}
		});
        
        more=(LinearLayout) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				more.setBackgroundResource(R.drawable.tab_two_highlight);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				
				// The more tab opens no screen: it ends the whole app process, so nothing after
				// this line runs.
				android.os.Process.killProcess(android.os.Process.myPid());//退出系统
			}
		});
        
        download=(LinearLayout)findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				download.setBackgroundResource(R.drawable.tab_two_highlight);
				more.setBackgroundResource(R.drawable.tab_one_normal);
				linearLayout.setBackgroundResource(R.drawable.tab_one_normal);
				publish.setBackgroundResource(R.drawable.tab_one_normal);
				change.setBackgroundResource(R.drawable.tab_one_normal);
				Intent intent=new Intent(ZcxxActivity.this,FileDownActivity.class);
				startActivity(intent);
			}
		});
        
     
        // Only column 1 of the row the cursor reads is used as the student number; when the table
        // is empty, userId stays null and is still sent in the request.
        m_MyLoginAdapter=new LoginAdapter(this);
		m_MyLoginAdapter.open();//打开数据库
		cur= m_MyLoginAdapter.fetchData();//获取数据库中的信息
		if(cur.getCount()>0){
			userId=cur.getString(1);//得到学号
		}
		m_MyLoginAdapter.close();//关闭数据库
		cur.close();//关闭游标
		try
        {	       
			   String httpUrl = "http://ycjy.school.example/AndroidServer/SchoolZcXxServlet";
			   HttpPost httpRequest =new HttpPost(httpUrl);
			   //Post运作传送变数用NameValuePair列表储存
			   ArrayList <NameValuePair> params=new ArrayList<NameValuePair>();
			   // The single form field par carries the student number, encoded as gb2312 form
			   // data.
			   params.add(new BasicNameValuePair("par",userId));
			   HttpEntity httpEntity = new UrlEncodedFormEntity(params, "gb2312");
			   httpRequest.setEntity(httpEntity);
			   HttpClient httpClient=new DefaultHttpClient();
			          //取得HTTP response
			   HttpResponse httpResponse=httpClient.execute(httpRequest);
			   // The whole body is read as one string and passed through EscapeUnescape.unescape.
			   // Every <fdate> opener is then removed, so splitting on </fdate> leaves one record
			   // chunk per element; String.split drops trailing empty pieces.
			   String str=EntityUtils.toString(httpResponse.getEntity());
			   str=EscapeUnescape.unescape(str);
			   str=str.trim().replaceAll("<fdate>", "");
			   String[] fdataArr=str.split("</fdate>");
			   System.out.println(fdataArr[0]);
			   String[] sj=new String[fdataArr.length]; //注册时间
			   String[] zczt=new String[fdataArr.length]; //注册状态
			   // The empty check runs on the whole reply, not on the chunks: an empty body still
			   // splits into one empty chunk, so fdataArr.length alone would not detect it.
			   if(!"".equals(str)){
				          //对每一条fdata进行剖析
			   for(int i=0;i<fdataArr.length;i++){
				    // parseXml throws if a chunk lacks either tag, which jumps to the catch below
				    // before any adapter is set.
				    Zcxx fdata=parseXml(fdataArr[i]);	             
				    System.out.println(fdata.getSj());
		            sj[i]=fdata.getSj();			             
				    zczt[i]=fdata.getZczt();
				    HashMap map=new HashMap();
				    map.put("sj", sj[i]);
				    map.put("zczt",zczt[i]);
				    listZcxx.add(map);
				    System.out.println(listZcxx.get(i));
			      }//for
		          //将注册信息放入listview
		          ListView lv = (ListView) this.findViewById(R.id.main_listview);
		          // Binds sj to the title view and zczt to the remark view of each row template.
		          SimpleAdapter itemAdapter = new SimpleAdapter(this,//Context
		             listZcxx,//List
		            R.layout.main_listview_template,//指定项目模板
		            new String[] {"sj","zczt"},//map中值所对应的key数组
		            //指向main_listview_template中,与map对应值的相应控件
		            new int[]{R.id.title, R.id.remark});
		         //ListView设置缓存区域颜色为0,以便让ListView成为透明
		          lv.setCacheColorHint(Color.TRANSPARENT);
		         //将适配器添加进ListView
		          lv.setAdapter(itemAdapter);
			      }//if
			   else{
			                 //向listView中添加没数据时的信息
			                 String title="暂无相关注册信息!";
			                 //将提示信息存入map中
			                 HashMap map=new HashMap();
			                 // The placeholder uses its own key zcxx, bound only to the title
			                 // view, so that row's remark view gets no value.
			                 map.put("zcxx",title);
			                 listZcxx.add(map);
				          //将提示信息放入listview
			                 ListView lv = (ListView) this.findViewById(R.id.main_listview);
				   SimpleAdapter itemAdapter = new SimpleAdapter(this,//Context
					       listZcxx,//List
				              R.layout.main_listview_template,//指定项目模板
				              new String[] {"zcxx"},//map中值所对应的key数组
		                //指向main_listview_template中,与map对应值的相应控件
				              new int[]{R.id.title});
		         //ListView设置缓存区域颜色为0,以便让ListView成为透明
			                 lv.setCacheColorHint(Color.TRANSPARENT);
		         //将适配器添加进ListView
			                 lv.setAdapter(itemAdapter);
			           }//else		        
		    }catch (Exception e) {
		          // Network, parsing and view errors all end here and are only printed, so the
		          // user sees no message.
		          e.printStackTrace();	       
		     }
	}
	
	//解析xml
	public Zcxx parseXml(String xml) throws Exception {
			 // <返回数据结构>
			  Zcxx fdata = new Zcxx();
			  //装入注册时间<sj>
			  String sj = xml.substring(xml.indexOf(SJ) + SJ.length(), xml.indexOf("</"
			      + SJ.substring(1)));
			  // Example: for the chunk <sj>A</sj><zczt>B</zczt>, indexOf(<sj>) is 0, so the value
			  // starts at 0+4=4; </sj> is found at 5, giving substring(4,5) = A. zczt is extracted
			  // the same way, and only the first occurrence of each tag is read.
			  fdata.setSj(sj);
			  //装入注册状态<zczt>
			  String zczt = xml.substring(xml.indexOf(ZCZT) + ZCZT.length(), xml
			       .indexOf("</" + ZCZT.substring(1)));
			  fdata.setZczt(zczt);	
			  return fdata;
		 }
	

}
