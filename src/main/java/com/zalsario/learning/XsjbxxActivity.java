/*
 * Fetches the signed-in user's record from a SOAP 1.1 web service and shows the returned HTML in a
 * WebView. The user id from the local login table is sent as property "in0" of operation
 * XsgrzhmxIndex. The first property of the response body is used as the page content.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalsario.learning.sqlite.LoginAdapter;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class XsjbxxActivity extends Activity {
	private static final String SERVICE_NS = "http://service.zalsario.com";
	private static final String SERVICE_URL = "http://learning-server.example/ZjuSceIos/IXyxxcxService.ws";
	WebView webView;
	String userId;
	LoginAdapter m_MyLoginAdapter;
	private long _id;
	private Cursor cur = null;
	private Context context;
	ListView m_ListView = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticeitem);
		// 读取登录用户名
		m_MyLoginAdapter = new LoginAdapter(this);
		m_MyLoginAdapter.open();
		cur = m_MyLoginAdapter.fetchData(); // 查看表中所有数据
		// Everything from the SOAP call through loading the WebView runs only when the login table
		// has a row.
		if (cur.getCount() > 0) { // 已有登录数据则取用户名
			userId = cur.getString(1);
	    	String 	methodName="XsgrzhmxIndex";// 方法名
	    	HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
	    	ht.debug = true;
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
	        SoapObject soapObject = new SoapObject(SERVICE_NS, methodName);
	        soapObject.addProperty("in0", userId);// 传递参数
	        envelope.bodyOut = soapObject;
	        String xsjbxx = null;
			try {
				// The action argument is null; the operation is named by the SoapObject placed in
				// bodyOut.
				ht.call(null, envelope);
		        if(envelope.getResponse()!=null){ 
		        	SoapObject result =(SoapObject)envelope.bodyIn; 
		        	System.out.println(result.getProperty(0));
		        	xsjbxx=result.getProperty(0).toString();
		        }
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		      // If the call threw or returned nothing, xsjbxx is still null at this point.
		      webView = (WebView)findViewById(R.id.webview);
		      webView.loadDataWithBaseURL(null, xsjbxx, "text/html", "utf-8", null);
			}
		// The adapter and cursor are closed whether or not a row was found.
		m_MyLoginAdapter.close();
		cur.close();
    }
}
