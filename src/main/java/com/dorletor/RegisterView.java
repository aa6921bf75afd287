/*
 * Registers a new account by checking the username, password, confirmation and email fields in
 * turn and posting them to a registration endpoint. onCreate binds the widgets, routes the OK
 * button to register() and hands the ad container to initAd. register stops at the first failing
 * check: it shows a message, moves focus to the field at fault and returns. Only after every check
 * passes does it post the form and either go to login or show the failure.
 */
package com.dorletor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.utl.json.JsonTools;
import com.utl.string.RegexChk;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterView extends MainMenuView{
	
	protected EditText userName;
	protected EditText password;
	protected EditText passwordConfirm;
	protected EditText mail;
	protected Button btnOK;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.register);
	    userName=(EditText)findViewById(R.id.etUsrname);
	    password=(EditText)findViewById(R.id.etPassword);
	    passwordConfirm=(EditText)findViewById(R.id.etPasswordConfirm);
	    // The email field is bound to the etNickName view, so that widget supplies the address
	    // that is checked and sent.
	    mail=(EditText)findViewById(R.id.etNickName);
	    btnOK=(Button)findViewById(R.id.btnOk);
	    btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					register();
			}
		});

        LinearLayout layout = (LinearLayout)findViewById(R.id.adView);
        initAd(layout,this);
    }
	
	private void register()
	{
		// A null text and an empty string both count as a missing username and fall through to the
		// login_miss_user message at the end.
		if ((this.userName.getText()!=null)&&(!this.userName.getText().toString().equals("")))
		{
			if (!RegexChk.checkUsername(this.userName.getText().toString()))
			{
				Show(getResources().getString(R.string.login_error_user));
				this.userName.requestFocus();
				return;
			}
			if ((this.password.getText()!=null)&&(!this.password.getText().toString().equals("")))
			{	
				// The two entries are compared exactly, without trimming, so "abc " against "abc"
				// fails; this shows the same message as an empty password.
				if (!this.password.getText().toString().equals(this.passwordConfirm.getText().toString()))
				{
					Show(getResources().getString(R.string.login_miss_pass));
					this.password.requestFocus();
					return;
				}
				
				if ((this.mail.getText()!=null)&&(!this.mail.getText().toString().equals("")))
				{	
					if (!RegexChk.checkEmail(this.mail.getText().toString()))
					{
						Show(getResources().getString(R.string.mail_check_error));
						this.mail.requestFocus();
						return;
					}
				}else
				{
					Show(getResources().getString(R.string.mail_length_error));
					this.mail.requestFocus();
					return;
				}
				
				// Field names are the form keys posted to the server, and the values are sent as
				// typed.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("vc_user_code", this.userName.getText().toString()));
				params.add(new BasicNameValuePair("vc_password", this.password.getText().toString()));
				params.add(new BasicNameValuePair("vc_email", this.mail.getText().toString()));
				try
				{
					String registerResult=JsonTools.postUrl("https://app.example/user/register.php", params);
					// Success is only the exact string " 0", with its leading space; "0" or any
					// other reply is shown after the failure text.
					if (registerResult.equals(" 0"))
					{
						Show(getResources().getString(R.string.register_success) + this.userName.getText().toString());
						goLogin();
					}else 
						Show(getResources().getString(R.string.register_fail) + registerResult);
				}catch (Exception e) {
					// If postUrl throws, the exception message is appended to the failure text,
					// and a null message prints as "null".
					Show(getResources().getString(R.string.register_fail) + e.getMessage());
				}
				
			}else{
				Show(getResources().getString(R.string.login_miss_pass));
				this.password.requestFocus();
				return;
			}
			
		}else
		{
			Show(getResources().getString(R.string.login_miss_user));
			this.userName.requestFocus();
			return;
		}	
	}

	/**
	 * Empty body, so calling initList on this screen has no effect.
	 */
	@Override
	public void initList() {
	}

}
