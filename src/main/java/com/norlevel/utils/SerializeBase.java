/*
 * Base type for beans that convert to and from JSON with fastjson. Both methods are marked so they
 * are not written as JSON properties or copied as bean properties.
 */
package com.norlevel.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 支持json
 */
public class SerializeBase implements Serializable {
	
	/**
	 * JSON Base to obj
	 */
	@JSONField(serialize=false)//注明生效
	@CopyObjectUtils.CanCopy(isCanCopy=false)//注明不copy
	public SerializeBase fromJSON(String text){
		// Parsing uses the runtime class, so a subclass gets back an instance of itself with its
		// own fields filled.
		SerializeBase parsed = JSON.parseObject(text, this.getClass());
		CopyObjectUtils.copySameBeanProperties(this,parsed);
		return parsed;
	}
	/**
	 * obj to String
	 */
	@JSONField(serialize=false)//注明生效
	@CopyObjectUtils.CanCopy(isCanCopy=false)//注明不copy
	public String toJSON(){
		return JSON.toJSONString(this);
	}
}
