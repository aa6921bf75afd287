/*
 * Loads an existing birthday event from the calendar provider into the form inherited from
 * DealDayView, so that it can be edited. onCreate takes the title from Var.getUpdateTitle() and
 * finds the earliest matching event between today and getoneYearDate(). It fills the name, the
 * solar or lunar date, the time and the reminder spinner from that event and its reminder rows. If
 * no title is set, or no event matches, it shows a message or records one and goes to the index.
 * Saving is a delete followed by an add.
 */
package com.dorletor;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.utl.data.DateTools;
import com.utl.data.Var;
import com.utl.pub.PubTools;
import com.utl.string.RegexChk;

import java.text.ParseException;
import java.util.Date;

public class UpdateDayView extends DealDayView {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initLayout();
    	if ((Var.getUpdateTitle()!=null)&&(!Var.getUpdateTitle().equals("")))
    	{
	    	 Date dNowDate=new Date();
	         // Hours and minutes are zeroed, while seconds and milliseconds are kept, so the
	         // window starts close to the start of today.
	         dNowDate.setHours(0);
	         dNowDate.setMinutes(0);
	         Date dafterDate=getoneYearDate();
	         // Matches the exact title and the description birthdayTJForEver, with dtstart
	         // compared as epoch milliseconds; the sort string appends "limit 1", so at most the
	         // earliest row is returned.
	         String selection="title = ? and description = 'birthdayTJForEver' and dtstart >="+ Long.toString(dNowDate.getTime())+" and dtstart <="+Long.toString(dafterDate.getTime());
	         Cursor oCursor = this.getContentResolver().query(Uri.parse(calanderEventURL), null,selection, new String[]{Var.getUpdateTitle()}, "dtstart  limit 1");
	 		if (oCursor.getCount()>0)
			{
	   				if (oCursor.moveToFirst())
	   				{
	           	   do{
	               	   int nId=Integer.parseInt(oCursor.getString(oCursor.getColumnIndex("Events._id")));
		   				String sTitle =  oCursor.getString(oCursor.getColumnIndex("title"));
		   				// The pattern [^,]* takes the text before the first comma as the name.
		   				edtTitle.setText(RegexChk.subTitle(sTitle, "[^,]*", 0));
		   				String sStartTime =  oCursor.getString(oCursor.getColumnIndex("dtstart"));
		   				Date dStartDate=new Date(Long.parseLong(sStartTime));
		   				
		   	        	String sYear=RegexChk.subTitle(sTitle, "(?<=,)[^,]*", 0);
		   	        	int nSyear;
		   	        	try
		   	        	{
		   	        		nSyear=Integer.parseInt(sYear);
		   	        	}catch (Exception e) {
		   	        		// If the part after the first comma is missing or not a number, the
		   	        		// year comes from the event start; getYear counts from 1900.
		   	        		nSyear=dStartDate.getYear()+1900;
						}
		   	        	
		   	        	if (checkLundar(sTitle))
		   	        	{
//		   	        		当前记录使用农历日历
		   	        		isLunar.setChecked(true);
		   	        		isSolar.setChecked(false);
		   	        		// For lunar entries the solar start date is converted, and the picker
		   	        		// gets the month and day of the lunar date, with the month made
		   	        		// zero-based by -1.
		   	        		String sLundar=DateTools.toLundar(dStartDate.getYear()+1900, dStartDate.getMonth()+1, dStartDate.getDate());
		   	        		dStartDate.setMonth(Integer.parseInt(DateTools.getMonthAsString(sLundar))-1);
		   	        		dStartDate.setDate(Integer.parseInt(DateTools.getDayAsString(sLundar)));
				   	        dateBirthday.init(nSyear, Integer.parseInt(DateTools.getMonthAsString(sLundar))-1, Integer.parseInt(DateTools.getDayAsString(sLundar)), onDateChangedListener);
		   	        	}else
		   				{
		   	        		isLunar.setChecked(false);
		   	        		isSolar.setChecked(true);

				   	        dateBirthday.init(nSyear, dStartDate.getMonth(), dStartDate.getDate(), onDateChangedListener);
		   				}
		   				timePicker.setCurrentHour(dStartDate.getHours());
		   				timePicker.setCurrentMinute(dStartDate.getMinutes());
			
			   	        String sParam="event_id="+nId;
			   	        Cursor sCursor = this.getContentResolver().query(Uri.parse(calanderRemiderURL), null,sParam, null, null);
			   	 		if (sCursor.getCount()>0&&(sCursor.moveToFirst()))
			   	 		{
			   	 			do {
				   	   	        String sMinutes = sCursor.getString(sCursor.getColumnIndex("minutes"));
				   	   	        if (!sMinutes.equals("1"))
				   	   	        {
									// The minutes value is turned into a spinner index by whole
									// days minus one, so 2880 gives 1 and 1440 gives 0. A value of
									// "1" leaves the selection unchanged.
									int remind=Integer.parseInt(sMinutes)/1440-1;
				   	   	        	spRemind.setSelection(remind);
				   	   			}
			   				} while (sCursor.moveToNext());	
			   	 			
			   	 		}
			   	 		sCursor.close();
	           	   }while(oCursor.moveToNext());
	   				}
			   }else
			   {
				    // Sends a record of the lookup failure, with the title and class name, before
				    // returning to the index.
				    PubTools.sumbitRecord(getRecordMsg("msg="+"更新失败，取不到记录"+ ","+Var.getUpdateTitle()+"|class="+this.getLocalClassName()));
	            	   goIndex();
			   }
	         oCursor.close();
    	}else
    	{
    		Show(getResources().getString(R.string.plz_choose_update_item));
    		goIndex();
    	}
	   }
	

	@Override
	public void addBirthday() throws ParseException
	{
		// sDeleteTitle must be set before deleteBirthday so that the old event is removed. The
		// parent then adds the edited one.
		this.sDeleteTitle=Var.getUpdateTitle();
		deleteBirthday();
		super.addBirthday();
	}
}
