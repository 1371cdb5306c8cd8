/*
 * Static wrappers that forward analytics events to the Umeng MobclickAgent: plain events, events
 * carrying string key-value attributes, and begin/end calls that time an event by its name.
 */
package tianditu.com.Engine.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StatisticsModel{
	//统计事件
	  public static void onEntryMode(Context con,String str){
		  MobclickAgent.onEvent(con, str);
	  }
	  
	//统计事件并携带参数
	  public static void onEntryMode(Context con,String str,HashMap<String,String> item){
		  MobclickAgent.onEvent(con, str,item);
	  }
	
	//开始统计事件时长
	  public static void onStartModel(Context con,String str){
		  // Timing stays open until onEndModel is called with the same event name.
		  MobclickAgent.onEventBegin(con, str);
	  }
	
	//结束统计事件时长
	public static void onEndModel(Context con,String str){
		MobclickAgent.onEventEnd(con, str);
	  }
}
