/*
 * Main list screen of saved birthdays. Taps and long presses on a row store that row's title in
 * sDeleteTitle, and the context menu then either deletes that birthday and reloads the list or
 * passes the title to the update screen through Var. The list is reloaded on every resume.
 */
package com.dorletor;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.utl.data.Var;
import com.utl.pub.PubTools;

public class BirthdayView extends MainMenuView {

	
	EditText edtTitle;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies the stored user name into Var before any other setup, or an empty string when
        // none is saved.
        Var.setUserName(user.getString("userName",""));
        
       
        setContentView(R.layout.main);
        
        init();
        
        initList();
        
        //load ad
        initAllAd();
    }
    
	@Override
    public void initList()
    {
    	listView = (ListView) findViewById(R.id.ListView_catalog);
    	
    	//add event to list
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {  
            	//if catalog list for deleting 
                if(!isEmpty()) {
                	// Rows are read only when the list holds data, so nothing is selected while
                	// isEmpty() reports no entries.
                	sDeleteTitle = (String) mData.get(position).get("title");
                }
            }  
        });  
    	
    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent,View view,    
                    int position, long id) {   
        	//if catalog list for deleting 
                if(!isEmpty()) {
                	sDeleteTitle = (String) mData.get(position).get("title");
                }
                    
            // Returning false leaves the long press unconsumed, so the context menu built below
            // can still open.
            return false;    
        }
    });
    	
    	listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
              public void onCreateContextMenu(ContextMenu menu, View v,  
                      ContextMenu.ContextMenuInfo menuInfo) {
                if(!isEmpty()) {
                	menu.setHeaderTitle(myGetResources().getString(R.string.deal_menu));  

                	// Item ids 0 and 1 are the values onContextItemSelected() dispatches on.
                	menu.add(0, 0, 0, myGetResources().getString(R.string.del_day));
                	menu.add(0, 1, 0, myGetResources().getString(R.string.update_day));
                }
            }  
        }); 
    }
	
	public boolean onContextItemSelected(MenuItem item)
  {
    if(item.getItemId()==0)
    {
    	// An empty selection only shows a hint; otherwise the birthday is deleted and the list is
    	// rebuilt.
    	if(sDeleteTitle==null || sDeleteTitle.equals("")) {
    		Toast.makeText(getApplicationContext(), myGetResources().getString(R.string.choose_day), Toast.LENGTH_LONG).show();
    	}
    	else {
    		deleteBirthday();     
    		searchList(this);
    	}
    }
    else if(item.getItemId()==1)
    {
    	if(sDeleteTitle==null || sDeleteTitle.equals("")) {
    		Toast.makeText(getApplicationContext(), myGetResources().getString(R.string.choose_day), Toast.LENGTH_LONG).show();
    	}
    	else {
    		Var.setUpdateTitle(sDeleteTitle);
    		goUpdate();
    	}
    }
    
    return super.onContextItemSelected(item);
  }
	
	@Override
	protected void onResume() {
  	// Refreshes the list on each resume so changes made on other screens appear.
  	searchList(this);
  	
		super.onResume();		
	}
	
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back opens the PubTools dialog instead of leaving directly; false is returned for every key
    // without calling the parent.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
	  	PubTools.showDialog(this);
    }
    
    return false;
  }
}
