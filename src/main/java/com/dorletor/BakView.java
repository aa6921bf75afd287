/*
 * Backs up and restores birthday calendar events through a remote service. Both buttons first
 * check for a stored login, then hand a progress dialog to PubTools.startDisplay, whose start
 * callback runs bak() or recover() and whose showMsg callback runs showBak() or showRecover(). The
 * work methods leave their outcome in the shared fields result and max: " 0" in result means
 * success, and max ends up as the count shown to the user. Backups turn events from getMyCursor()
 * into one string, and restores split that format back up and re-create events whose titles are
 * not already present.
 */
package com.dorletor;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorletor.interfaces.DialogDealInterface;
import com.dorletor.interfaces.ProgressDialogInterface;
import com.utl.data.DateTools;
import com.utl.data.Var;
import com.utl.json.JsonTools;
import com.utl.pub.PubTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BakView extends MainMenuView { 
	 protected Button btnBak, btnRecover;
	 /**
	  * Shared between the worker methods and the button handlers; its maximum and progress are set
	  * while backing up or restoring.
	  */
	 private ProgressDialog progressDialog;
	 /**
	  * Outcome of the last bak() or recover(): " 0" on success, otherwise the server reply or
	  * exception message that the failure dialog shows.
	  */
	 private String result;
	 /**
	  * Used first as the progress bar maximum and then overwritten with the number of events
	  * backed up or restored, which the success dialogs print.
	  */
	 private int max;
	 /**
	  * Titles re-created by the current restore, each followed by a newline; cleared at the start
	  * of recover().
	  */
	 private String recoverTitle = "";
   
	 public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bak);
    
    //load ad
    LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
    initAd(layout, this);
    
    progressDialog = new ProgressDialog(this);
    
    init();
    
    //check login
    Autologin();
    
    //bak
    btnBak = (Button) findViewById(R.id.btnBak);
    btnBak.setOnClickListener(new Button.OnClickListener(){
    	@Override
			public void onClick(View v) {
      	//check login
      	if(!checkLogin()) {
      		goLogin();
      	}
      	else {
      		// bak() fills result and max, which showBak() then reads, so the two callbacks rely on
      		// running in that order.
      		PubTools.startDisplay(progressDialog, new ProgressDialogInterface(){
      			@Override
      			public void start(){
      				bak();
      			}
      			@Override
      			public void showMsg(){
      				showBak();
      			}
      	  },1, myGetResources().getString(R.string.backup), myGetResources().getString(R.string.backuping));
      	}
			}
    });
    
    //recover
    btnRecover = (Button) findViewById(R.id.btnRecover);
    btnRecover.setOnClickListener(new Button.OnClickListener(){
    	@Override
			public void onClick(View v) {
      	//check login
      	if(!checkLogin()) {
      		goLogin();
      	}
      	else {
      		// recover() fills result and max before showRecover() reads them, mirroring the backup
      		// flow.
      		PubTools.startDisplay(progressDialog, new ProgressDialogInterface(){
      			@Override
      			public void start(){
      				recover();
      			}
      			@Override
      			public void showMsg(){
      				showRecover();
      			}
      	  },1, myGetResources().getString(R.string.recover_data), myGetResources().getString(R.string.recovering));
      	}
			}
    });
  }
  
  /**
   * Treats the user as logged in when Var already says so or when a non-empty user name is stored
   * in the preferences; otherwise it shows the login-failed message and returns false.
   */
  public boolean checkLogin() {
  	if(!Var.getIsLogin()) {
			String strName = user.getString("userName","");
			
			if (strName==null || strName.equals("")) {
				Show(myGetResources().getString(R.string.login_failed));
				return false;
			}
		}
		
		return true;
  }
  
  /**
   * Does nothing when Var already reports a login. Otherwise it sends the user to login if no name
   * is stored, or copies the stored name and password into Var and posts them to the login
   * endpoint.
   */
  public void Autologin() {
  	//check login
		if(!Var.getIsLogin()) {
			String strName = user.getString("userName","");
			String strPassword = user.getString("password","");
			
			if(!checkLogin()) {
				goLogin();
			}
			else {
      	//init var
      	Var.setUserName(strName);
      	Var.setPassword(strPassword);
      	List<NameValuePair> params = new ArrayList<NameValuePair>();
      	params.add(new BasicNameValuePair("vc_user_code", strName));
      	params.add(new BasicNameValuePair("vc_password", strPassword));
		   
		   try {
		       //login from the server
		       String result = JsonTools.postUrl("https://backup.example/user/login.php",params);

		       // Any reply other than exactly "1" counts as a failed login; the dialog offers
		       // logging in again or retrying through goBak().
		       if(!result.equals("1")) {
		       	//show fail dialog
		       	PubTools.showDialog(myGetResources().getString(R.string.login_failed), result, myGetResources().getString(R.string.login_again),
		       			myGetResources().getString(R.string.try_again), getContext(), new DialogDealInterface(){
		       				@Override
		       				public void clickOK() {
		       					goLogin();
		       				}
		      				@Override
		      				public void clickCancle() {
		      					goBak();
		      				}
		       	  	});
		       }
		   } catch (Exception e) {
		   	//show fail dialog
		   	PubTools.showDialog(myGetResources().getString(R.string.login_failed), e.getMessage(), myGetResources().getString(R.string.login_again),
		   			myGetResources().getString(R.string.go_index), getContext(), new DialogDealInterface(){
		   				@Override
		   				public void clickOK() {
		   					goLogin();
		   				}
		   				@Override
		   				public void clickCancle() {
		   					goIndex();
		   				}
		   	});
		   	
         e.printStackTrace();
		   }
			}
		}
  }

  	/**
  	 * Runs as the progress dialog's start step: builds the backup string, posts it with the user
  	 * name from Var and leaves either the reply or the exception message in result.
  	 */
  	public void bak() {
	    String bakStr = getBakData();
	    //bak to server
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("vc_user_code", Var.getUserName().toString()));
      params.add(new BasicNameValuePair("vc_content", bakStr));
	    try {
	    	result = JsonTools.postUrl("http://backup.example/bak/bak.php",params);
  	 		// getBakData() has already reset max to the event count, so this advances the bar by
  	 		// that count minus one; with 10 events it adds 9.
  	 		progressDialog.incrementProgressBy(max-1);
	    }
	    catch (Exception e) {
	    	result = e.getMessage();
	    }
	  }
	  
  	public void showBak() {
	    // Success is the exact reply " 0", leading space included; any other text is treated as
	    // the failure reason.
	    if(result.equals(" 0")) {
	      //add record
	      PubTools.sumbitRecord(getRecordMsg("msg=\u5907\u4efd\u6210\u529f"));
	      
	      //show success dialog
	    	PubTools.showDialog(
	    			myGetResources().getString(R.string.backup_success), myGetResources().getString(R.string.backup_data_num)+max, 
	    			myGetResources().getString(R.string.go_index), myGetResources().getString(R.string.go_add), 
	    			getContext(), new DialogDealInterface(){
	    				@Override
          	public void clickOK() {
          		goIndex();
          	}
						@Override
          	public void clickCancle() {
          		goAdd();
          	}
	    	});    		    
	    }
	    else {
	      //add record
	      PubTools.sumbitRecord(getRecordMsg("msg=\u5907\u4efd\u5931\u8d25:" + result));

	      //show failed dialog
	    	PubTools.showDialog(
	    			myGetResources().getString(R.string.backup_fail), result, 
	    			myGetResources().getString(R.string.go_index), myGetResources().getString(R.string.backup_again), 
	    			getContext(), new DialogDealInterface(){
          	@Override
          	public void clickOK() {
	        		goIndex();
	        	}
          	@Override
          	public void clickCancle() {
          		//backup again
          	}
          });  
	    }
	  }
  
  	/**
  	 * Context item 0 runs the same backup synchronously and reports through a short message
  	 * instead of the progress dialog; every item is then passed on to the parent.
  	 */
  	public boolean onContextItemSelected(MenuItem item)
  	{
    if(item.getItemId()==0)
    {
    	String bakStr = getBakData();
	    //bak to server
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("vc_user_code", Var.getUserName().toString()));
      params.add(new BasicNameValuePair("vc_content", bakStr));
	    try {
	      String result = JsonTools.postUrl("http://backup.example/bak/bak.php",params);
	      if(result.equals(" 0"))
	      {
	        Show(myGetResources().getString(R.string.backup_success) + Var.getUserName());
	      }
	      else
	      {
	        Show(myGetResources().getString(R.string.backup_fail) + ":" + result);
	      }
	    }
	    catch (Exception e) {
	       Show(myGetResources().getString(R.string.backup_fail) + ":" + e.getMessage());
	    }
    }
    	return super.onContextItemSelected(item);
  	}
  	
  	public String getBakData() 
	  {
	    String bakStr = "";
	    Cursor eventCursor = getMyCursor();

			if(eventCursor.getCount() > 0) {
				int count = 0;
				
				// Two extra steps beyond the event rows are reserved on the bar, e.g. 10 events
				// give a maximum of 12.
				max = eventCursor.getCount()+2;
				progressDialog.setMax(max);
				
				if (eventCursor.moveToFirst()) {
					do{
						String oneBak = eventCursor.getString(eventCursor.getColumnIndex("Events._id"));
						oneBak += "]]" + eventCursor.getString(eventCursor.getColumnIndex("title"));
						oneBak += "]]" + eventCursor.getString(eventCursor.getColumnIndex("dtstart"));
						
						//get remind time
		        String sRemineSelection = "event_id=" 
		        													+ eventCursor.getString(eventCursor.getColumnIndex("Events._id"));
		        // Reminders are looked up per event by event_id, so each event row costs one extra
		        // query.
		        Cursor sRemineEventCursor = this.getContentResolver().query(Uri.parse(calanderRemiderURL), null, sRemineSelection, null, null);
		        if (sRemineEventCursor.getCount() > 0) {		        	
		        	if(sRemineEventCursor.moveToFirst()) {
		        		do{
		        			String sMinutes = sRemineEventCursor.getString(sRemineEventCursor.getColumnIndex("minutes"));
		        			// A reminder of exactly 1 minute is left out of the backup; continue
		        			// still reaches the moveToNext() check, so the loop goes on with the
		        			// next reminder.
		        			if(sMinutes.equals("1")) {
		        				continue;
		        			}
		        			
		        			oneBak += "]]" + sMinutes;
		        		} while(sRemineEventCursor.moveToNext());
		        	}
		        }
		        sRemineEventCursor.close();
		        
						if(bakStr.length()>0) {
							bakStr += "@@" + oneBak;
						}
						else {
							bakStr = oneBak;
						}
						count ++;	
				
						progressDialog.incrementProgressBy(1);			
					}while (eventCursor.moveToNext());
					
					// From here max means the number of events written, not the bar maximum; if no
					// event matched, max keeps its earlier value.
					max = count;
				}
			}
			eventCursor.close();
	    return bakStr;
	  }
	  
	  /**
	   * Selects events with the description birthdayTJForEver whose start lies between today with
	   * hour and minute zeroed and the date from getoneYearDate(); the sort argument orders by
	   * dtstart and carries a limit of 2000 rows.
	   */
	  public Cursor getMyCursor() {
	  	Date nowDate = new Date();
	  	nowDate.setHours(0);
	  	nowDate.setMinutes(0);
	  	Date oneYearDate = getoneYearDate();
	  	
    String selection = "dtstart >="+Long.toString(nowDate.getTime())+
    		" and dtstart <="+Long.toString(oneYearDate.getTime())+
    		" and description = 'birthdayTJForEver'";
	  	return getContentResolver().query(Uri.parse(calanderEventURL), null, selection, null, "dtstart  limit 2000");
	  }
	  
	  /**
	   * Overrides the parent's list hook with nothing, as this screen shows no event list.
	   */
	  @Override
		public void initList(){
		
		}
	  
	  /**
	   * Runs as the progress dialog's start step for a restore: collects the current titles,
	   * fetches the stored backup for the user and re-creates each missing event.
	   */
	  public void recover() {
	  	//get current birthday title
      List<String> myTitle = getMyTitle();
      
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      recoverTitle = "";
      
      params.add(new BasicNameValuePair("vc_user_code", Var.getUserName().toString()));
		  
		  try {
		    //get backup from the server
		    String bakResult = JsonTools.postUrl("http://backup.example/bak/getbak.php",params);
		
		    // A reply counts as backup data only when "]]" appears after its first character; any
		    // other reply is appended to the failure text.
		    if(bakResult.indexOf("]]")>0) {
		    	String[] bakData = bakResult.split("@@");
		    	// One step per record plus one, e.g. 5 records give a maximum of 6.
		    	max = bakData.length+1;
		    	progressDialog.setMax(max);
		    	
		    	int j = 0;
		    	for(String s : bakData) {
		    		// Fields follow getBakData(): index 0 id, 1 title, 2 start time in
		    		// milliseconds, 3 optional reminder minutes.
		    		String[] oneRecords = s.split("]]");
		    		//check title
		    		String title = oneRecords[1];
		    		// Records titled with the literal "null" or with a title already on the
		    		// calendar are skipped, so repeating a restore does not duplicate events.
		    		if(title!=null && !title.equals("null")) {
		    			//check exits title
			    		if(!checkExitsTitle(myTitle, title)) {
			    			//add record
			    			add(oneRecords);
			    			j++;
			    		}
		    		}
		    		progressDialog.incrementProgressBy(1);
		    	}
		    	// max becomes the number of events actually added, which showRecover() prints.
		    	max = j;
		    	result = " 0";
		    }
		    else {
		    	result = myGetResources().getString(R.string.recover_fail) + bakResult;
		    }
		  }
		  catch (Exception e) {
		  	// The failure dialog is shown from here, with result also holding the exception
		  	// message.
		  	result = e.getMessage();
		  	//add record
	      PubTools.sumbitRecord(getRecordMsg("msg=\u6062\u590d\u5931\u8d25:" + e.getMessage()));
	      
	      //show retry dialog
		  	PubTools.showDialog(
	    			myGetResources().getString(R.string.recover_fail), e.getMessage(), 
	    			myGetResources().getString(R.string.go_index), myGetResources().getString(R.string.recover_again), 
	    			getContext(), new DialogDealInterface(){
	    				@Override
          	public void clickOK() {
          		goIndex();
          	}
						@Override
          	public void clickCancle() {
          		//recover again
          	}
	    	});
		  }
	  }		
	
		public void showRecover() {
			if(result.equals(" 0")) {
				//add record
	      PubTools.sumbitRecord(getRecordMsg("msg=\u6062\u590d\u6210\u529f"));
				
				//show success dialog
		  	PubTools.showDialog(
	    			myGetResources().getString(R.string.recover_success), myGetResources().getString(R.string.recover_data_num)+max, 
	    			myGetResources().getString(R.string.go_index), myGetResources().getString(R.string.go_add), 
	    			getContext(), new DialogDealInterface(){
	    				@Override
          	public void clickOK() {
          		goIndex();
          	}
						@Override
          	public void clickCancle() {
          		goAdd();
          	}
	    	});
			}
			else {
				//add record
	      PubTools.sumbitRecord(getRecordMsg("msg=\u6062\u590d\u5931\u8d25:" + result));
	      
				//show retry dialog
		  	PubTools.showDialog(
	    			myGetResources().getString(R.string.recover_fail), result, 
	    			myGetResources().getString(R.string.go_index), myGetResources().getString(R.string.recover_again), 
	    			getContext(), new DialogDealInterface(){
          	@Override
          	public void clickOK() {
	        		goIndex();
	        	}
          	@Override
          	public void clickCancle() {
          		//recover again
          	}
          });
			}
		}
		
		/**
		 * Linear, exact, case-sensitive match against the titles from getMyTitle(); an empty list
		 * gives false.
		 */
		public boolean checkExitsTitle(List<String> myTitle, String title) {
			boolean result = false;
			
			for(String oneTitle : myTitle) {
				if(oneTitle.equals(title)) {
					result = true;
					break;
				}
			}
			
			return result;
		}
		
		/**
		 * Re-creates one backed-up birthday from its split record; any exception thrown here
		 * reaches the catch in recover().
		 */
		public void add(String[] one) throws ParseException 
	  {
	    //get begin time
			String sStartTime = one[2];
			// The stored start is epoch milliseconds; year comes from Calendar, while month
			// (0-based, hence +1) and day come from the Date getters, all in the default time
			// zone.
			Date bDate = new Date(Long.parseLong(sStartTime));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(bDate);
			int year = calendar.get(Calendar.YEAR);
			int month = bDate.getMonth()+1;
			int day =  bDate.getDate();
	    	  
	    //set value to par
			String stitle = one[1];
			
			String sRemind = null;
			// A record without a fourth field throws ArrayIndexOutOfBoundsException here, which is
			// swallowed, so sRemind stays null and later becomes "0".
			try{
				sRemind = one[3];
			}
			catch(Exception ee) {
				
			}
			
	    ArrayList<Long> repeatTime;
	    //check lundar
			if(checkLundar(stitle)) {
				String sBirthday = Integer.toString(year) + DateTools.lrpad(Integer.toString(month), 2, '0') +
													DateTools.lrpad(Integer.toString(day), 2, '0');
				repeatTime = DateTools.getLundarDateTime(DateTools.toLundar(sBirthday));
				//first time for calendar
	      repeatTime.add(DateTools.getLundarFirstDateTime(DateTools.toLundar(sBirthday)));
			}
			else {
				String sBirthday = getNowYear() + DateTools.lrpad(Integer.toString(month), 2, '0')
													+ DateTools.lrpad(Integer.toString(day), 2, '0');
				repeatTime = DateTools.getSolarDateTime(sBirthday);
				//first time for calendar
	      repeatTime.add(DateTools.getSolarFirstDateTime(sBirthday));
			}
			
			if(sRemind == null || sRemind.equals("")) {
				sRemind = "0";
			}
			
	    for(Long l : repeatTime) {
	    	//set start time
		    Long beginTime = l;
		    // Each occurrence starts 19 hours after the returned time and lasts two hours: a time
		    // of 0 gives a begin of 68,400,000 ms and an end of 75,600,000 ms.
		    beginTime += 19*3600000;
	      Long endTime = beginTime + 2*3600000;
	
	      //insert one birthday to calendar
	      addOneBirthday(stitle, beginTime, endTime, sRemind);
	    	}
	    
	    //add title
	    recoverTitle += stitle + "\n";
	  }
		
		/**
		 * Collects the titles of events in the same window as getMyCursor(), skipping null and the
		 * literal "null", so restores can compare against them.
		 */
		public List<String> getMyTitle() {
      List<String> listResult = new ArrayList<String>();

			Cursor eventCursor = getMyCursor();
			if (eventCursor.moveToFirst()) {
				do{
			      String title = eventCursor.getString(eventCursor.getColumnIndex("title"));
			      
			      if(title!=null && !title.equals("null")) {
			      	listResult.add(title);
			      }
			  }
			    while (eventCursor.moveToNext());
			  }
			eventCursor.close();
			
			return listResult;
		}
}
