/*
 * Lets the user pick an end time as a month, a week of the month and a weekday on three wheels,
 * and returns the choice to the caller. onCreate reads OtherSettingsAdminDateTimeData from the
 * intent extras and takes the starting positions from its dst_rung string. It then sets up the
 * wheels and copies each wheel's position into a matching _v field, which the scroll listeners
 * update later. OK returns the three _v values with RESULT_OK, and Cancel just finishes.
 * onUserLeaveHint closes the other open activities and ends the process when the user leaves with
 * Home.
 */
package com.prirenix.Securelink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.starvedia.utility.OtherSettingsAdminDateTimeData;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EndTime2Activity extends Activity {
	
	private static final String _TAG ="mCamView-Time2Activity";
	
	Bundle bundle;
	CameraData cd;
	OtherSettingsAdminDateTimeData osadtd;
	
 	/**
 	 * The _show fields hold the starting positions read from dst_rung; the _v fields hold what OK
 	 * returns.
 	 */
 	int dstEndMon_show ;
 	int dstEndWeek_show;
 	int dstEndWDay_show;
 	
 	int dstEndWDay_v  ;
 	int dstEndWeek_v  ;    
 	int dstEndMon_v   ;  
 	
 	void showToast(CharSequence msg) {
	    Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
	    toast.show();
	}
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MCamView.skip_check_network = true;
       
        bundle = getIntent().getExtras();
		this.cd = (CameraData)bundle.getSerializable("CameraData");
		setContentView(R.layout.star_time_layout);
		TextView time_select = (TextView) findViewById(R.id.time_select);
		time_select.setText(R.string.admin_date_endtime);
		
		if(bundle != null){
			this.osadtd = (OtherSettingsAdminDateTimeData) bundle.getSerializable("osadtd");
		}else{
			Log.e(_TAG,"Error - bundle is NULL");
			this.finish();
			return;
		}
		// dst_rung split on '-' must give at least six parts. Parts 3, 4 and 5 are the month index
		// (0 = Jan.), the week number (1 to 4) and the weekday index (0 = Sun.). Fewer parts throw
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		// Example: parts 3 to 5 of "10", "4", "0" show Nov., 4th and Sun.
		String []array = this.osadtd.dst_rung.split("-");
		Log.i(_TAG,"array length"+array.length);
		 for(int i=0; i<array.length;i++){
			 
			 /* set the indexes of wheel */
		 	
		
		 	dstEndMon_show = Integer.parseInt(array[3]);
		 	dstEndWeek_show = Integer.parseInt(array[4]);
		 	dstEndWDay_show = Integer.parseInt(array[5]);
		 	
		 }
		
		
		/* set the return button */
	  	 Button cancel_bt = (Button)findViewById(R.id.admin_cencel);
	  	 cancel_bt.setSelected(true);
	  	 cancel_bt.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					
					// Finishing without calling setResult gives the caller RESULT_CANCELED.
					finish();
				}
			});
	     Button ok_bt = (Button)findViewById(R.id.admin_ok);
	     ok_bt.setSelected(true);
	     ok_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Sends month 0 to 11, week 1 to 4 and weekday 0 to 6 under these three keys
					// in the result Intent.
					Bundle end_time_bundle_return = new Bundle();
					end_time_bundle_return.putInt("dstEndWDay_v",dstEndWDay_v);
					end_time_bundle_return.putInt("dstEndWeek_v",dstEndWeek_v);
					end_time_bundle_return.putInt("dstEndMon_v",dstEndMon_v);
					Intent end_time_intent_return = new Intent();
					end_time_intent_return.putExtras(end_time_bundle_return);
					EndTime2Activity.this.setResult(RESULT_OK,end_time_intent_return);
					
					finish();	
				}
		  });
	  	 
			WheelView dstEndWDay = (WheelView)findViewById(R.id.week); //turn to weekday
			dstEndWDay.setVisibleItems(3);
			WeekdayAdapter adapter = new WeekdayAdapter(this);
			dstEndWDay.setViewAdapter(adapter);
        
			dstEndWDay.addScrollingListener(new OnWheelScrollListener() { //turn on scrlling
		            
		           public void onScrollingStarted(WheelView wheel) {
		            }
		            public void onScrollingFinished(WheelView wheel) {
		            	dstEndWDay_v  = dstEndWDay.getCurrentItem();
		            }
			 });
			dstEndWDay.setCurrentItem(dstEndWDay_show);
			// The _v fields change only when a scroll finishes on that wheel. Until then they keep
			// the value that the wheel is set to here.
			dstEndWDay_v  = dstEndWDay.getCurrentItem();
			
			
			WheelView dstEndMon = (WheelView)findViewById(R.id.mons);
			 ArrayWheelAdapter<String> cal_month = new ArrayWheelAdapter<String>(this,
				        new String[] { 
	                                  "Jan.", "Feb.", "Mar.",
	                                  "Apr.", "May.", "Jun.",
	                                  "Jul.", "Aug.", "Sep.",
	                                  "Oct.", "Nov.", "Dec."});

			 cal_month.setItemResource(R.layout.wheel_text_item);
			 cal_month.setItemTextResource(R.id.text);
			 dstEndMon.setViewAdapter(cal_month);
			 dstEndMon.addScrollingListener(new OnWheelScrollListener() {    
			  	
			           public void onScrollingStarted(WheelView wheel) {
			            }
			            public void onScrollingFinished(WheelView wheel) {
			            	dstEndMon_v  = dstEndMon.getCurrentItem();
			            }
			     });
			 // The month wheel uses the stored index directly, with no offset, unlike the week
			 // wheel.
			 dstEndMon.setCurrentItem(dstEndMon_show);
			 dstEndMon_v = dstEndMon.getCurrentItem();
			 
			 WheelView dstEndWeek = (WheelView)findViewById(R.id.time_week);
			 ArrayWheelAdapter<String> cal_week = new ArrayWheelAdapter<String>(this,
				        new String[] {"1st", "2nd", "3rd",
	                                  "4th"});			 
			 cal_week.setTextSize(18);
			 cal_week.setItemResource(R.layout.wheel_text_item);
			 cal_week.setItemTextResource(R.id.text);
			 dstEndWeek.setViewAdapter(cal_week);
			 dstEndWeek.addScrollingListener(new OnWheelScrollListener() {    
			  	
			           public void onScrollingStarted(WheelView wheel) {
			            }
			            public void onScrollingFinished(WheelView wheel) {
			            	// The stored week counts from 1, so the wheel's 0-based position gets
			            	// +1; the "4th" row gives 4.
			            	dstEndWeek_v  = dstEndWeek.getCurrentItem()+1;
			            }
			     });
			 // -1 undoes the +1 below, so dstEndWeek_show must be 1..4.
			 dstEndWeek.setCurrentItem(dstEndWeek_show-1);
			 // Example: dstEndWeek_show 3 puts the wheel on "3rd" (item 2) and sets dstEndWeek_v
			 // back to 3.
			 dstEndWeek_v = dstEndWeek.getCurrentItem()+1;
	}
	/**
	 * Time of the last touch or key event, read by onUserLeaveHint.
	 */
	long userInteractionTime = 0;

	@Override
	public void onUserInteraction() {
		// Home calls this just before onUserLeaveHint, so a leave within 100 ms is the user's.
		userInteractionTime = System.currentTimeMillis();
	}

	 protected void onUserLeaveHint(){
			
			// The activities held in static fields are finished one by one, and then killProcess
			// ends the app's own process.
			if(System.currentTimeMillis()- userInteractionTime < 100){		
				CitiesActivity.city.finish();
				OtherSettingsadminTimeInfo.other_time_info.finish();
				OtherSettings.otherSettings.finish();
			
				MCamView.MCam.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}  
	 /**
	  * Wheel adapter for the seven weekday labels, with index 0 being Sun. The constructor
	  * replaces the base layout with wheel_text_item so these rows match the month and week
	  * wheels.
	  */
	 private class WeekdayAdapter extends AbstractWheelTextAdapter {
	        private String[] weekdays = new String[] {
	                                                
	                                                   "Sun.", "Mon.", "Tue.",
	                                                   "Wed.", "Thu.", "Fri.",
	                                                   "Sat." };
	        
	        /**
	         * Constructor
	         */
	        protected WeekdayAdapter(Context context) {
	            super(context, R.layout.country_layout, NO_RESOURCE);	        
	            setItemResource(R.layout.wheel_text_item);
	            setItemTextResource(R.id.text);
	        }

	        @Override
	        public View getItem(int index, View cachedView, ViewGroup parent) {
	            return super.getItem(index, cachedView, parent);
	        }
	        
	        @Override
	        public int getItemsCount() {
	            return weekdays.length;
	        }
	        
	        @Override
	        protected CharSequence getItemText(int index) {
	            return weekdays[index];
	        }
	    }	
}
