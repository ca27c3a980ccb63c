/*
 * Keeps home-screen state in SharedPreferences through a lazily created singleton bound to the
 * application context from AppSystem. Each kind of value has its own preference file: one file per
 * paper id for its last modify time, a shared file for the last app entry time, and files keyed by
 * part id for refresh time, carousel flags and new-message flags. New-message keys also carry the
 * user id. Every write uses commit, so it blocks the calling thread until the data is written.
 */
package com.jh.news.v4;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeSharedPrefreshUtil {
	private static HomeSharedPrefreshUtil instance;
	private static final String  LAST_MODIFY_TIME="last_modify_time";
	private static final String  LAST_INTOAPP_TIME="last_intoapp_time";
	private static final String  PART_MODIFY_TIME="part_modify_time";
	private static final String COLUMNREFRESHTIME = "columnrefreshtime";
	private static final String PART_TURN_ADS="part_turn_ads";
	private static final String NEW_NEWS="new_news_message";
	/**
	 * Read once when the class loads, so a later login by another user does not change the keys; a
	 * null id makes keys end in "_null".
	 */
	private static final String userId=ILoginService.getIntance().getLastUserId();
	private Context context;
	
	private HomeSharedPrefreshUtil(){
		this.context=AppSystem.getInstance().getContext();
	}
	/**
	 * Created on first use; every call after that returns the same instance and context.
	 */
	public static HomeSharedPrefreshUtil getInstance(){
		if(instance==null){
			instance=new HomeSharedPrefreshUtil();
			
		}
		return instance;
	}
	public void setLastModifyTime(String paperid,long modifytime){
		// The paper id itself is the preference file name, e.g. paper "12" writes to file "12"; an
		// unset value reads back as 0.
		SharedPreferences sp = context.getSharedPreferences(paperid,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(HomeSharedPrefreshUtil.LAST_MODIFY_TIME, modifytime);
		editor.commit();
	}
	
   public long getLastModifyTime(String paperid){
		SharedPreferences sp = context.getSharedPreferences(
				paperid, context.MODE_PRIVATE);
	   long time = sp.getLong(HomeSharedPrefreshUtil.LAST_MODIFY_TIME, 0l);
	   return time;
	}
	
   public void setLastIntoAppTime(long modifytime){
		SharedPreferences sp = context.getSharedPreferences(PART_MODIFY_TIME,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(HomeSharedPrefreshUtil.LAST_INTOAPP_TIME, modifytime);
		editor.commit();
	}
	
  public long getLastIntoAppTime(){
		SharedPreferences sp = context.getSharedPreferences(
				PART_MODIFY_TIME, context.MODE_PRIVATE);
		
	  long time = sp.getLong(HomeSharedPrefreshUtil.LAST_INTOAPP_TIME, 0l);
	  return time;
	}

  public void setColumnRefreshTime(Date date,String partid){
      // Minute precision only: 10:15:42 is stored as "... 10:15", so seconds are lost on
      // read-back.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      SharedPreferences sp = context.getSharedPreferences(COLUMNREFRESHTIME,
				context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(partid, sdf.format(date));
		editor.commit();
	}
	public Date getColumnRefreshTime(String partid)throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SharedPreferences sp = context.getSharedPreferences(
				COLUMNREFRESHTIME, context.MODE_PRIVATE);
		String date=sp.getString(partid, "");
		// A part with no stored time gets the current time; a stored string that fails to parse
		// throws ParseException to the caller.
		if(!TextUtils.isEmpty(date)){
			return sdf.parse(date);
		}else{
			return new Date();//以手机当前时间
		}
	}
	
	
	/**
	 * 栏目是否有轮播图
	 * @param partId
	 */
	public void setPartHasTurnADs(String partId,boolean hasturnAds){
		SharedPreferences prefrence = context.getSharedPreferences(
				PART_TURN_ADS, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.putBoolean(partId, hasturnAds);
		editor.commit();
	}
	
	public boolean getPartHasTurnADs(String partId){
		SharedPreferences prefrence = context.getSharedPreferences(
				PART_TURN_ADS, context.MODE_PRIVATE);
		return prefrence.getBoolean(partId, false);
	}
	
	/**
	 * 删除所有的轮播图数据
	 */
	public void resetTurnAD(){
		SharedPreferences prefrence = context.getSharedPreferences(
				PART_TURN_ADS, context.MODE_PRIVATE);
		// Clears only the carousel file; the other preference files are untouched.
		prefrence.edit().clear().commit();
	}
	
	/**
	 * setting partId has news message
	 * @param partId part id

	 */
	public void setPartHasNewsMessage(String partId,boolean hasMessage){
		SharedPreferences prefrence = context.getSharedPreferences(
				NEW_NEWS, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		// The key joins part and user, e.g. part "5" and user "u1" give "5_u1", so each user has
		// separate flags on one device.
		editor.putBoolean(partId+"_"+userId, hasMessage);
		editor.commit();
	}
	/**
	 * get Part has news or no
	 * @param partId
	 */
	
	public boolean getPartHasNewsMessage(String partId){
		SharedPreferences prefrence = context.getSharedPreferences(
				NEW_NEWS, context.MODE_PRIVATE);
		return prefrence.getBoolean(partId+"_"+userId, false);
	}
	
	public void clearPartMessage(String partId){
		SharedPreferences prefrence = context.getSharedPreferences(
				NEW_NEWS, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefrence.edit();
		editor.remove(partId+"_"+userId);
		editor.commit();
	}
}
