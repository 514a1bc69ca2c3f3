/*
 * Login screen whose button rejects a blank trimmed name with a toast. Otherwise it stores the
 * name and the password through LoginAdapter and opens LearningMainActivity.
 */
package com.zalsario.learning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalsario.learning.bean.Login;
import com.zalsario.learning.sqlite.LoginAdapter;

/**
 * 登录页面：保存用户名和密码后进入主页面
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle("登录");
		final EditText yhm = (EditText) findViewById(R.id.yhm);
		final EditText pwd = (EditText) findViewById(R.id.pwd);
		findViewById(R.id.login_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the name is trimmed; the password is stored exactly as typed.
				String name = yhm.getText().toString().trim();
				if ("".equals(name)) {
					Toast.makeText(LoginActivity.this, "请输入用户名！", Toast.LENGTH_LONG).show();
					return;
				}
				Login login = new Login();
				login.setYhm(name);
				login.setPwd(pwd.getText().toString());
				LoginAdapter m_MyLoginAdapter = new LoginAdapter(LoginActivity.this);
				// The adapter is opened, written and closed anew on every click.
				m_MyLoginAdapter.open();
				m_MyLoginAdapter.insertData(login);
				m_MyLoginAdapter.close();
				startActivity(new Intent(LoginActivity.this, LearningMainActivity.class));
			}
		});
	}
}
