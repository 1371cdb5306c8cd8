/*
 * Turns a JSON array of prompt entries into PromptType objects, each with a keyword, a type code
 * and optional admin areas. parse must run before the query methods, because they iterate
 * mPromptTypes. getPromptSize and getPrompts keep only types 1, 3 and 100. getPromptType returns
 * the first entry of any requested type.
 */
package com.fenvalio.engine.PoiSearch;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiPrompt {
	public ArrayList<PromptType>	 mPromptTypes =  null ;
	/**
	 * The counting methods treat Suggest (1), Citys (3) and PoiOnly (100) as shown prompts.
	 * NoResult (2) and City (4) are reachable only through getPromptType.
	 */
	static public final int PT_Prompt_Suggest			= 1;
	static public final int PT_Prompt_NoResult			= 2;
	static public final int PT_Prompt_City				= 4;
	static public final int PT_Prompt_Citys				= 3;
	static public final int PT_Prompt_PoiOnly			= 100;

	public static class  PromptAdmin {
		public String mAdminName = null;
		public int mAdminCode = 0;
		/**
		 //* @brief 	 根据json，初始化智能提示行政区类(错误返回false)
		 //* @param	oAdmin	json数据结构
		 //* return  初始化是否成功(错误返回false)
		 */

		boolean  parse(JSONObject oAdmin ) {
			// A JSON error keeps any name already read but returns false, so the caller drops this
			// admin.
			boolean bRet = true;
			try {
				if( !oAdmin.isNull("name") ) {
					this.mAdminName = oAdmin.getString( "name" );
				}
				if( !oAdmin.isNull("adminCode") ) {
					this.mAdminCode = oAdmin.getInt( "adminCode" );
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bRet = false;
			}
			return bRet;
		}

	}

	public static class  PromptType {
		public String				mKeyWord =  null;								// 查询关键字
		public int					mPromptType =  0;								// 0：未出现建议 1:出现建议 2:搜索0结果
		protected ArrayList<PromptAdmin>mAdmins =  null ;
		/**
		 //* @brief 	 根据json，初始化智能提示点类(错误返回false)
		 //* @param	oPrompt	json数据结构
		 //* return  初始化是否成功(错误返回false)
		 */

		boolean  parse(JSONObject oPrompt ) {
			try {
				if( !oPrompt.isNull("keyword") ) {
					this.mKeyWord = oPrompt.getString( "keyword" );
				}
				if( !oPrompt.isNull( "type" ) ) {
					this.mPromptType = oPrompt.getInt( "type" );
				}
				// Admins whose parse fails are skipped. A malformed "admins" element makes the
				// whole prompt return false, so the prompt is dropped.
				if( !oPrompt.isNull("admins") ) {
					JSONArray oCitys = oPrompt.getJSONArray( "admins" );

					this.mAdmins = new ArrayList<PoiPrompt.PromptAdmin>();
					for( int iCity = 0; iCity < oCitys.length(); ++iCity ) {
						JSONObject oCity = oCitys.getJSONObject( iCity );
						PromptAdmin pda = new  PromptAdmin( );
						if( pda.parse( oCity )) {
							this.mAdmins.add( pda );
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}


		/**
		 //* @brief    根据索引获取行政区数据
		 //* @param	nIndex	索引ID
		 //* return	行政区信息，索引越界返回null
		 */

		public PromptAdmin getAdmin(int nIndex){
			// Returns null for a negative index, an index past the end, or when no admins were
			// present.
			return mAdmins == null || nIndex < 0||
					nIndex >= mAdmins.size()?null:mAdmins.get( nIndex );
		}
	}

	void parse(JSONArray oPrompts ) {
		// The list is replaced on every call. A non-object element ends the loop, and the prompts
		// before it are kept.
		this.mPromptTypes = new ArrayList<PoiPrompt.PromptType>();
		try {
			for( int iPrompt = 0; iPrompt < oPrompts.length(); ++iPrompt ) {
				JSONObject oPrompt = oPrompts.getJSONObject( iPrompt );
				PromptType sgFix = new  PromptType();
				if( sgFix.parse( oPrompt )) {
					this.mPromptTypes.add( sgFix );
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	//* @brief 返回智能提示条目数
	*/

	public int getPromptSize( ){
		// Counts exactly the entries getPrompts returns; for example, types [1, 2, 3] give 2.
		int nCount = 0;
		Iterator<PromptType> itPrompt = this.mPromptTypes.iterator();
		while( itPrompt.hasNext() ){
			PromptType prompt = itPrompt.next();
			if( PT_Prompt_Suggest == prompt.mPromptType ||
					PT_Prompt_Citys == prompt.mPromptType||PT_Prompt_PoiOnly==prompt.mPromptType) {
				++nCount;
			}
		}
		return nCount;
	}

	/**
	//* @brief 	返回出现智能提示条目
	*/

	public ArrayList<PromptType> getPrompts( ) {
		ArrayList<PromptType> lPrompts = new ArrayList<PoiPrompt.PromptType>();
		Iterator<PromptType> itPrompt = this.mPromptTypes.iterator();

		while( itPrompt.hasNext() ) {
			PromptType prompt = itPrompt.next();
			if( PT_Prompt_Suggest == prompt.mPromptType ||
					PT_Prompt_Citys == prompt.mPromptType ||PT_Prompt_PoiOnly==prompt.mPromptType) {
				lPrompts.add( prompt );
			}
		}
		return lPrompts;
	}

	/**
	//* @brief    获取指定类型的提示
	//* @param	nType	提示类型
	//* return	建议提示信息，未找到返回null
	*/

	public  PromptType getPromptType (int nType )  {
		// Matches any type, including those getPrompts leaves out, and returns the first match in
		// array order.
		Iterator<PromptType> itPrompt = this.mPromptTypes.iterator();
		while( itPrompt.hasNext() ){
			PromptType prompt = itPrompt.next();
			if( nType == prompt.mPromptType )
				return prompt;
		}
		return null;
	}
}
