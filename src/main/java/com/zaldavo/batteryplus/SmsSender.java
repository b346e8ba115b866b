/*
 * Run on its own thread by BatterySaver, it loads the saved numbers through BatterySaver's static
 * prefs, orders them and texts the message to each, so BatterySaver must have been created first.
 */
package com.zaldavo.batteryplus;

import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;

  class SmsSender implements Runnable {
    final BatterySaver saver;
	final String m_message;
    
    SmsSender(BatterySaver saver, String message) {
    	this.saver = saver;
    	m_message=message;
    }
    
    @Override
    public void run() {
     // Raises this thread's priority before sending.
     android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
      // A fresh copy, so sorting it leaves the stored set alone.
      ArrayList<String> phone=BatterySaver.prefs.getPhoneNumbers();
      
      // Numbers are sorted without regard to case, and the texts go out in that order.
      Collections.sort(phone, new CaseInsensitiveComparator(this));
      
      // Send the message to every saved number
      if (phone.size() > 0) 
      {
    	  SmsManager smsManager = SmsManager.getDefault();
    	  // One text and one toast per saved number. An empty list sends nothing.
    	  for(int i=0; i<phone.size(); i++)
    	  {
    		  // No sent or delivery intents are passed, so nothing reports whether a text went
    		  // out.
    		  smsManager.sendTextMessage(phone.get(i), null, m_message, null, null);
    		  AppHelper.showToast(BatterySaver.appContext, m_message + "\nMessage send to : " + phone.get(i));
    	  }
      }
    }
  }
