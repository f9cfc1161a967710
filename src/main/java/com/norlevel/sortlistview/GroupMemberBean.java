/*
 * List member that stores a user name and a one-letter sort key. TO_PINING derives the key from
 * the name's pinyin and falls back to "#". The sort key and the derived getters are kept out of
 * fastjson output.
 */
package com.norlevel.sortlistview;

import com.alibaba.fastjson.annotation.JSONField;
import com.norlevel.utils.ParamsCheckUtils;

import java.io.Serializable;

public class GroupMemberBean implements Serializable {
	private String _UserName;
	@JSONField(serialize = false)
	private String sortLetters;
	
	private int msgCount = 0;
	
	@JSONField(serialize = false)
	public String getSortLetters() {
		return sortLetters;
	}
	@JSONField(serialize = false)
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	
	@JSONField(serialize = false)
	protected void TO_PINING(String _UserName){
		this._UserName = _UserName;
		if( ParamsCheckUtils.isNull(_UserName)){
			setSortLetters("#");
		} else{
			// Only the first pinyin character is kept and upper-cased. Any result outside A-Z, for
			// example "1", falls back to "#".
			String	pinyin = HanyuToPinyinUtils.HanyuToPinyin(_UserName.trim()).substring(0, 1).toUpperCase();
			if(pinyin.matches("[A-Z]")) {
				setSortLetters(pinyin.toUpperCase());
			}else {
				setSortLetters("#");
			}
		}
	}
	
	

	@JSONField(serialize = false)
	public String GET_FIRST_NAME(){
		if(ParamsCheckUtils.isNull(_UserName))
			return getSortLetters();
		// Returns the name's own first character, not its pinyin letter. When isNull reports no
		// name, the sort key is returned instead.
		return _UserName.substring(0, 1);
	}
	
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	public String getUserName() {
		return _UserName;
	}
}
