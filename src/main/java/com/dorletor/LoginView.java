/*
 * Login screen that checks the user name and password fields, posts them to a login service
 * through JsonTools.postUrl, and on a "1" reply marks the session as logged in through Var,
 * optionally stores the credentials and returns with goBak. Any other reply or an exception opens
 * a dialog offering to retry the login or go to the index.
 */
package com.dorletor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorletor.interfaces.DialogDealInterface;
import com.utl.data.Var;
import com.utl.json.JsonTools;
import com.utl.pub.PubTools;
import com.utl.string.RegexChk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginView  extends MainMenuView{
	protected EditText userName,password,edtUserName;
	protected CheckBox cbxRemindMe;
	protected Button btnOK,btnRegister;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.accountdialog);
		LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
		initAd(layout, this);
		userName 		 		= (EditText) findViewById(R.id.etUsrname);		
		password 		 		= (EditText) findViewById(R.id.etPassword);
		cbxRemindMe		 		= (CheckBox) findViewById(R.id.cbxRemindMe);
		btnOK			 		= (Button)	 findViewById(R.id.btnOk);
		btnOK.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				login();
			}
		});
		btnRegister = (Button)	 findViewById(R.id.btnRegedist);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goRegister();
			}
		});
	}	
	
	/** 去登陆  */
	public boolean login() {
		// Checks run in order (empty user name, user name format via RegexChk, empty password);
		// the first that fails shows a message, focuses that field and returns false without
		// sending a request.
		boolean result = false;
		if(userName.getText() == null || userName.getText().toString().equals("")){
			Show(getResources().getString(R.string.login_miss_user));
			userName.requestFocus();
		}else if(!RegexChk.checkUsername(userName.getText().toString())){
			Show(getResources().getString(R.string.login_error_user));
			userName.requestFocus();
		}else if(password.getText() == null || password.getText().toString().equals("")){
			Show(getResources().getString(R.string.login_miss_pass));
			password.requestFocus();
		}else{
			List<NameValuePair> param=new ArrayList<NameValuePair>();  
	        param.add(new BasicNameValuePair("vc_user_code",userName.getText().toString()));  
	        param.add(new BasicNameValuePair("vc_password",password.getText().toString()));    
			try {
				String str = JsonTools.postUrl("https://app.example/user/login.php", param);
				// Only a reply of exactly "1" counts as success; any other reply is shown as the
				// failure dialog's message.
				if(str.equals("1")){
					Show(getResources().getString(R.string.login_success));
					setTitle(str);
					Var.setIsLogin(true); 
					result = true;
					Var.setUserName(userName.getText().toString()); 
					// Credentials are written only when the remember box is checked.
					if(cbxRemindMe.isChecked())
						WriteUserinfo(userName.getText().toString(),password.getText().toString());
					goBak();
				}else{
					// OK reopens the login screen through goLogin; cancel goes to the index.
					PubTools.showDialog(
							getResources().getString(R.string.login_failed),
							str, 
							getResources().getString(R.string.login_again),
							getResources().getString(R.string.go_index), 
							getContext(), 
							new DialogDealInterface(){
								@Override
								public void clickOK() {
									goLogin();
								}
								@Override
								public void clickCancle() {
									goIndex();
								}	 
						});
				}
			}catch(Exception e){
				// The exception text becomes the dialog message, with the same retry and index
				// choices.
				PubTools.showDialog(
						getResources().getString(R.string.login_failed),
						e.toString(), 
						getResources().getString(R.string.login_again),
						getResources().getString(R.string.go_index), 
						getContext(), 
						new DialogDealInterface(){
							@Override
							public void clickOK() {
								goLogin();
							}
							@Override
							public void clickCancle() {
								goIndex();
							}	 
				});
			}
		}
		// True only when the server answered "1".
		return result; 
	} 

	@Override
	public void initList() {		
	}
}
