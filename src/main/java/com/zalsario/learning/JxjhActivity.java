/*
 * Shows an HTML page fetched over SOAP for the logged-in user. onCreate reads the user id from
 * column 1 of the local login table, calls the JxjhCxIndex operation with it as parameter in0, and
 * loads the first property of the response body into the WebView as HTML. When the login table is
 * empty, no request is made and the WebView stays empty. The request runs on the thread that calls
 * onCreate.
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

public class JxjhActivity extends Activity {
	WebView webView;// 首先定义一个WebView
	// 定义两个类变量
	private Context context;
	private long _id;

	private Cursor cur = null;
	LoginAdapter m_MyLoginAdapter;
	ListView m_ListView = null;
	String userId;

	/**
	 * Namespace of the SOAP request object; the endpoint URL is given separately.
	 */
	private static final String SERVICE_NS = "http://service.zalsario.com";
	// 注意EndPoint
	private static final String SERVICE_URL = "http://learning.example/Ios/IXyxxcxService.ws";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticeitem);
		m_MyLoginAdapter = new LoginAdapter(this);
		m_MyLoginAdapter.open();
		cur = m_MyLoginAdapter.fetchData();

		// Only a stored login row leads to a request.
		if (cur.getCount() > 0) {
			userId = cur.getString(1);

			String methodName = "JxjhCxIndex";
			HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);

			ht.debug = true;

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			// request
			SoapObject soapObject = new SoapObject(SERVICE_NS, methodName);
			// in0 为参数名
			soapObject.addProperty("in0", userId);
			envelope.bodyOut = soapObject;
			String jxjh = null;
			try {
				// A null SOAP action is sent; on an I/O or XML parse failure jxjh stays null and
				// the WebView is given null data.
				ht.call(null, envelope);
				if (envelope.getResponse() != null) {
					SoapObject result = (SoapObject) envelope.bodyIn;
					System.out.println(result.getProperty(0));
					// The first property of the response body holds the HTML text to display.
					jxjh = result.getProperty(0).toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			webView = (WebView) findViewById(R.id.webview);

			webView.loadDataWithBaseURL(null, jxjh, "text/html", "utf-8", null);
		}
		m_MyLoginAdapter.close();
		cur.close();
	}
}
