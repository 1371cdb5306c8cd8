/*
 * Singleton entry point for usage-time statistics. Initial opens a private preference file from an
 * Activity, and the foreground and background hooks forward to StatisticsUseOfTime with that file.
 * Until Initial has been called, both hooks return without doing anything.
 */
package com.fenvalio.engine.Statistics;

import android.app.Activity;
import android.content.SharedPreferences;

public class StatisticsApi {
	
private static  StatisticsApi m_Instance = null;  
	public static String STATISTICS_SHARED_NAME = "TDTSta";
	private SharedPreferences prefs = null;
	private StatisticsApi(){
		prefs = null;
	}
	public static  StatisticsApi GetInstance()  
    {  
        if ( m_Instance == null )  
        {  
            m_Instance = new StatisticsApi();  
        }  
          
        return m_Instance;  
    }
	public void Initial(Activity activity)
	{
		prefs = activity.getSharedPreferences(STATISTICS_SHARED_NAME, 0);
	}
	public void SoftTurn2Foreground(boolean bIsLaunch)
	{
		if(prefs ==null)
		{
			return;
		}
		StatisticsUseOfTime.GetInstance().SoftTurn2Foreground(prefs,bIsLaunch);
	}
	public void SoftTurn2Background(boolean bIsStoped)
	{
		if(prefs ==null)
		{
			return;
		}
		StatisticsUseOfTime.GetInstance().SoftTurn2Background(prefs,bIsStoped);
	}
	
	
}
