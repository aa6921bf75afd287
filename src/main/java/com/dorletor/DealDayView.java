/*
 * Abstract screen for entering a dated event (a title with autocomplete suggestions, a lunar or
 * solar date, a time of day and a reminder choice) and saving it as a series of two-hour calendar
 * entries. initLayout wires the widgets; the OK button hands progressDialog,
 * progressDialogInterface and handler to PubTools.addBirthdayShow, whose start callback runs
 * addBirthday. addBirthday turns the picked date into a yyyyMMdd string, moves it to the current
 * year, saves a first entry through addFirst and then one entry per date returned by DateTools.
 * Outcomes travel through the shared field result and a MESSAGETYPE_01 message to handler, which
 * closes the dialog and lets showAdd report success or failure. setTitleContent must fill the
 * suggestion array before initLayout reads it through getAry.
 */
package com.dorletor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorletor.interfaces.AddDayInterface;
import com.dorletor.interfaces.DialogDealInterface;
import com.dorletor.interfaces.ProgressDialogInterface;
import com.utl.data.DateTools;
import com.utl.pub.PubTools;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class DealDayView extends MainMenuView{
	protected Button btn,btncancel;
	protected TextView dTxtTitle;
	protected Spinner mySpinner;
	protected ArrayAdapter<String> adapter;
	protected List<String> list = new ArrayList<String>();
	protected EditText edt;
	protected CheckBox isLunar,isSolar;
	protected DatePicker dateBirthday;
	protected Spinner spRemind;
	/**
	 * Reminder value passed with every entry: a multiple of 1440 (the minutes in a day) for the
	 * first five spinner entries, or "0" for the last.
	 */
	protected String sRemind;
	protected TimePicker timePicker;
	/**
	 * Time of day in milliseconds, added to each date's start; for example 08:30 gives 8*3600000 +
	 * 30*60000 = 30600000.
	 */
	protected long nTime;
	protected ProgressDialog progressDialog;
	protected ProgressDialogInterface progressDialogInterface;
	protected Handler handler;
	/**
	 * The only message code the handler reacts to.
	 */
	static final int MESSAGETYPE_01 = 1;
	protected String sLundar,sTitle;
	protected AutoCompleteTextView edtTitle;
	private String[] ary;
	/**
	 * " 0" means addFirst saved its entry; otherwise it holds an exception message; showAdd reads
	 * it to choose the dialog.
	 */
	private String result;
	/**
	 * Refreshes the preview title each time the picked date changes.
	 */
	protected DatePicker.OnDateChangedListener onDateChangedListener = new  DatePicker.OnDateChangedListener(){  
        @Override  
        public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			setTitle();   
        }   
    }; 
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Fills the suggestion array that initLayout later hands to the title's autocomplete
    	// adapter.
    	setTitleContent();	
	}
    
    public void initLayout() {
    	setContentView(R.layout.addday);
    	initSpin();
		progressDialog = new ProgressDialog(this);
		// The bar is advanced by 1 in addBirthday, by 4 and 8 in addFirst, and by the full maximum
		// in the handler just before it closes.
		progressDialog.setMax(10);
		edt = (EditText) findViewById(R.id.edtTitle);
		isLunar  = (CheckBox) findViewById(R.id.isLunar);
		isSolar  = (CheckBox) findViewById(R.id.isSolar);
		isLunar.setChecked(true);
		dateBirthday   = (DatePicker) findViewById(R.id.edtDay);
		dTxtTitle  = (TextView) findViewById(R.id.tTitle);
		spRemind   = (Spinner) findViewById(R.id.spRemine);
		timePicker = (TimePicker) this.findViewById(R.id.TimePicker01);
		timePicker.setIs24HourView(true);						
        btn        = (Button) findViewById(R.id.ok);
        btncancel  = (Button) findViewById(R.id.cancel);
        // start runs the save; a ParseException skips straight to showAdd, while showMsg is what
        // the handler calls once the save reports back.
        progressDialogInterface = new ProgressDialogInterface() {
            
			@Override
			public void start() {
				try {
					addBirthday();
				} catch (ParseException e) { 
					showAdd(sTitle);
				}
				
			}
			
			@Override
			public void showMsg() {
				showAdd(sTitle);	
			}
		};
		// On MESSAGETYPE_01 the handler fills the bar, closes the dialog and shows the outcome;
		// both addFirst and the failure path of addBirthday post this message.
		handler = new Handler(){   
            @Override  
            public void handleMessage(Message message) {   
               switch (message.what) {    
                 case MESSAGETYPE_01:          
                 	progressDialog.incrementProgressBy(progressDialog.getMax());
     				progressDialog.dismiss();	
                 	progressDialogInterface.showMsg();
                 default:     
                     break;            
               }    
            }    
        };
		btn.setOnClickListener(new  Button.OnClickListener(){  					
			@Override
			public void onClick(View v) {
				try{
					// Clearing focus commits any value typed into the pickers' fields, so
					// addBirthday reads the edited date and time.
					dateBirthday  .clearFocus();
					timePicker	  .clearFocus();
					PubTools.addBirthdayShow(progressDialog,progressDialogInterface,MESSAGETYPE_01,myGetResources().getString(R.string.menu_Deal),myGetResources().getString(R.string.menu_Deal),handler);
				}catch(Exception e){
					e.printStackTrace();
				}							    
			} 
        });  
		
		btncancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goIndex();
			}
		});
		
		// Checking either box unchecks the other and unchecking it checks the other, so exactly
		// one stays checked; the partner's listener then sets this box to the value it already
		// has, which ends the exchange.
		isLunar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isSolar.setChecked(false);
					setTitle();
				}else{
					isSolar.setChecked(true);
					setTitle();
				}				
			}
		}); 
		
		isSolar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isLunar.setChecked(false);
					setTitle();
				}else{
					isLunar.setChecked(true);
					setTitle();
				}				
			}
		});       		
		
		
		edtTitle = (AutoCompleteTextView) findViewById(R.id.edtTitle); 
		// Swallowing Enter keeps the title on a single line.
		edtTitle.setOnKeyListener(new View.OnKeyListener() { 
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					return true; 
				}
				return false;
			}
		});
		ArrayAdapter<String> edtTitleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getAry());
		edtTitle.setAdapter(edtTitleAdapter);
		// Suggestions appear after the first typed character.
		edtTitle.setThreshold(1);
		
		Date dt = new Date();
		// Date.getYear counts from 1900 and getMonth is zero-based, which matches the zero-based
		// month DatePicker expects.
		dateBirthday.init(dt.getYear()+1900, dt.getMonth(), dt.getDate(), onDateChangedListener);
		spRemind.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
				@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// Position 0 gives "1440", position 2 gives (2+1)*1440 = "4320"; position 5 is
				// overridden below.
				sRemind = Integer.toString((position+1)*1440);
				// last entry is "never remind"
				if(position == 5){
					sRemind = "0";
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }

	@Override
	public void initList() {
	}
	
	/**
	 * The six entries are added in this order because onItemSelected maps positions 0 to 4 to
	 * multiples of 1440 and position 5 to "0"; each call appends to list.
	 */
	public void initSpin(){
		list.add(getResources().getString(R.string.remind_one));
		list.add(getResources().getString(R.string.remind_two));
		list.add(getResources().getString(R.string.remind_three));
		list.add(getResources().getString(R.string.remind_four));
		list.add(getResources().getString(R.string.remind_five));
		list.add(getResources().getString(R.string.remind_never));
		mySpinner = (Spinner) findViewById(R.id.spRemine);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);
	}
	
	
	public void addBirthday() throws ParseException{	
		try {
			// Builds yyyyMMdd with the zero-based month raised by one and both parts zero-padded,
			// so month index 2 and day 5 give year + "03" + "05".
			String sBirthday =  Integer.toString(dateBirthday.getYear()) 
					   +	DateTools.lrpad(Integer.toString(dateBirthday.getMonth()+1), 2, '0')
					   +	DateTools.lrpad(Integer.toString(dateBirthday.getDayOfMonth()), 2, '0');
			nTime = (timePicker.getCurrentHour() * 60 * 60 * 1000) + (timePicker.getCurrentMinute() * 60 * 1000);
			// An empty title creates no entries; it only shows a prompt.
			if(!edt.getText().toString().equals("")){ 
				progressDialog.incrementProgressBy(1);
				List<Long> lstData;
				if(isLunar.isChecked()){
					String sYear = getYear(sBirthday);
					sTitle = getTitle(true,sYear);
					if(!sYear.equals(getNowYear())){//如果不是今年
						// The stored year is replaced with the current year before DateTools
						// computes the dates.
						Long lStartDate = DateTools.getLundarFirstDateTime(sBirthday.replace(sYear, getNowYear()));
						addFirst(lStartDate);	
						lstData = DateTools.getLundarDateTime(sBirthday.replace(sYear, getNowYear()));
					}else{
						Long lStartDate = DateTools.getLundarFirstDateTime(sBirthday);
						addFirst(lStartDate);						
						lstData = DateTools.getLundarDateTime(sBirthday);
					}						
				}else{
					String sYear = getYear(sBirthday);
					sTitle = getTitle(false,sYear);
					if(!sYear.equals(getNowYear())){		
						Long lStartDate = DateTools.getSolarFirstDateTime(sBirthday.replace(sYear, getNowYear()));
						addFirst(lStartDate);				
						lstData = DateTools.getSolarDateTime(sBirthday.replace(sYear, getNowYear())); 
					}else{
						Long lStartDate = DateTools.getSolarFirstDateTime(sBirthday);
						addFirst(lStartDate);			
						lstData = DateTools.getSolarDateTime(sBirthday);
					}						
				}
				// Each date from DateTools is shifted by the chosen time and given a window of
				// 60*60*1000*2 = 7200000 ms, i.e. two hours.
				for(Iterator<Long> it=lstData.iterator();it.hasNext();){ 
					long lStartDate = it.next() + nTime;
					long nEnd = lStartDate + 60 * 60 * 1000 * 2;
					addOneBirthday(sTitle,lStartDate,nEnd, sRemind);	
				}
				PubTools.sumbitRecord(getRecordMsg("msg=全部添加成功,sTitle="+sTitle+"|class="+this.getLocalClassName()));
			}else{
				Toast.makeText(this, getResources().getString(R.string.plz_input_title), Toast.LENGTH_LONG).show();
				edt.setFocusable(true);
			}
		} catch (Exception e) { 
			PubTools.sumbitRecord(getRecordMsg("msg=添加失败|class="+this.getLocalClassName()+"|errormsg="+e.getMessage()));	
			result = e.getMessage();
			handler.sendEmptyMessage(MESSAGETYPE_01);
		} 
	}

	/**
	 * Produces "title,year,label:MM<month sep>dd<day sep>"; the two branches differ only in the
	 * lunar or solar label resource.
	 */
	public String getTitle(boolean isLunar,String sYear) {
			return isLunar ? edt.getText().toString()+","+sYear+","+getResources().getString(R.string.s_is_lunar)+":"
			   +				DateTools.lrpad(Integer.toString(dateBirthday.getMonth()+1), 2, '0')
			   +				getResources().getString(R.string.view_split_month)
			   +				DateTools.lrpad(Integer.toString(dateBirthday.getDayOfMonth()), 2, '0')
			   +				getResources().getString(R.string.view_split_date)
			   : edt.getText().toString()+","+sYear+","+getResources().getString(R.string.s_is_solar)+":"
			   +				DateTools.lrpad(Integer.toString(dateBirthday.getMonth()+1), 2, '0')
			   +				getResources().getString(R.string.view_split_month)
			   +				DateTools.lrpad(Integer.toString(dateBirthday.getDayOfMonth()), 2, '0')
			   +				getResources().getString(R.string.view_split_date);
	}
	
	/**
	 * Saves the first entry and posts MESSAGETYPE_01 right away, so the outcome dialog is shown
	 * after this entry while addBirthday goes on adding the rest.
	 */
	public void addFirst(Long lStartDate){
		progressDialog.incrementProgressBy(4);
		long nStart = lStartDate + nTime;
		long nEnd   = nStart + 60 * 60 * 1000 * 2;
		try {
			addOneBirthday(sTitle,nStart,nEnd, sRemind);
			// " 0" is the success marker showAdd tests for.
			result = " 0";
		} catch (Exception e) {
			result = e.getMessage();
		}	
		progressDialog.incrementProgressBy(8);	
		Message msg_listData = new Message();
		msg_listData.what = MESSAGETYPE_01;   
    	 handler.sendMessage(msg_listData);
	}
	
	/**
	 * Assumes a four-digit year at the start of a yyyyMMdd string.
	 */
	public String getYear(String day){
		return day.substring(0, 4);
	}
	
	/**
	 * Updates the preview title from the current title, date and calendar type; with an empty
	 * title it only shows a prompt.
	 */
	public void setTitle(){		
		if(edt.getText().toString().equals("")){
			Toast.makeText(this, getResources().getString(R.string.plz_input_title), Toast.LENGTH_LONG).show();
			edt.setFocusable(true);
		}else{
			String sBirthday =  Integer.toString(dateBirthday.getYear()) 
					+	DateTools.lrpad(Integer.toString(dateBirthday.getMonth()+1), 2, '0')
					+	DateTools.lrpad(Integer.toString(dateBirthday.getDayOfMonth()), 2, '0');	
			if(isLunar.isChecked()){
				String sYear = getYear(sBirthday);
				this.dTxtTitle.setText(getTitle(true,sYear));
			}else{
				String sYear = getYear(sBirthday);
				this.dTxtTitle.setText(getTitle(false,sYear));
			}
		}
	}
		
	/**
	 * Runs the callback's start on a new background thread.
	 */
	public void startAddThread(final AddDayInterface addDayInterface){
		Thread thread = new Thread(){ 
			public void run(){
				 addDayInterface.start();
			}
		};
    	thread.start();
	}
	 
	/**
	 * Both dialogs offer going to the index or adding again; adding again clears the title field
	 * so another event can be entered.
	 */
	public void showAdd(String sTitle){
		if(result.equals(" 0")){
			PubTools.sumbitRecord(getRecordMsg("msg=添加成功一条,sTitle="+sTitle+"|class="+this.getLocalClassName()));
			PubTools.showDialog(
					getResources().getString(R.string.add_day_success),
					getResources().getString(R.string.add_day_success), 
					getResources().getString(R.string.go_index),
					getResources().getString(R.string.add_again), 
					this, 
					new DialogDealInterface(){
						@Override
						public void clickOK() {
							goIndex();
						}
						@Override
						public void clickCancle() {
							edt.setText("");
						}	 
			});					
		}else{
			PubTools.sumbitRecord(getRecordMsg("msg=添加失败一条"+result+",sTitle="+sTitle+"|class="+this.getLocalClassName()));
			PubTools.showDialog(
					getResources().getString(R.string.add_day_fail),
					result, 
					getResources().getString(R.string.go_index),
					getResources().getString(R.string.add_again), 
					this, 
					new DialogDealInterface(){
						@Override
						public void clickOK() {
							goIndex();
						}
						@Override
						public void clickCancle() {
							edtTitle.setText("");
						}	 
			});
		}
	}
	
	public void setAry(String[] ary) {
		this.ary = ary;
	}

	public String[] getAry() {
		return ary;
	}
	
	/**
	 * Fixed list of suggested titles for the title field's autocomplete, stored through setAry.
	 */
	public void setTitleContent(){
		String[] ary = { "老婆生日",
				"妈妈生日", 
				"爸爸生日", 
				"我的生日", 
				"老爸生日", 
				"老妈生日", 
				"妈妈", 
				"老婆", 
				"爸爸", 
				"儿子生日", 
				"生日", 
				"结婚纪念日", 
				"老公生日", 
				"自己生日",
				"母亲生日", 
				"女儿生日", 
				"父亲生日", 
				"姐姐生日", 
				"岳母生日", 
				"妈生日", 
				"妹妹生日", 
				"哥哥生日", 
				"老妈",
				"奶奶生日", 
				"老爸", 
				"爸生日", 
				"我生日", 
				"爷爷", 
				"自己", 
				"岳父生日", 
				"老公", 
				"亲爱的生日", 
				"晖晖", 
				"生日快乐", 
				"岳父", 
				"母亲", 
				"弟弟生日", 
				"父亲", 
				"奶奶",
				"二姐生日",
				"张三生日",
				"婆婆",
				"老婆的生日",
				"宝宝",
				"测试",
				"外婆生日",
				"母亲节",
				"大姐生日",
				"婆婆生日",
				"宝宝生日",
				"本人生日",
				"儿子",
				"二姐",
				"姐姐",
				"爷爷生日",
				"外婆",
				"公公生日",
				"老婆生曰",
				"李四生日",
				"老豆生日",
				"宝贝",
				"姥姥",
				"本人",
				"丈母娘",
				"妹妹",
				"赵六",
				"弟弟",
				"丹丹生日",
				"舅舅",
				"宝贝生日",
				"孙七",
				"大哥生日",
				"丫头生日",
				"老弟生日",
				"小姑生日",
				"小妹生日",
				"小奴生日啦",
				"周八",
				"老姐生日",
				"老姐",
				"吴九",
				"星星",
				"大姐",
				"哥哥",
				"媳妇生日",
				"霆霆",
				"珍生日"
				};
		setAry(ary);
	}
}
