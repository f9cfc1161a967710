package com.norlevel.utils;

import android.content.IntentFilter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Reads static constants by reflection.
 */
public class StaticReflectUtils {

	/** 标记广播常量是否注册 **/
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface FilterAction {
		boolean isSupport();
	}

	/**
	 * A filter of every static String constant of cls marked FilterAction(isSupport = true).
	 */
	public static IntentFilter getFilterActions(Class<?> cls) {
		IntentFilter filter = new IntentFilter();
		for (Field f : cls.getFields()) {
			FilterAction fa = f.getAnnotation(FilterAction.class);
			if (fa != null && fa.isSupport() && f.getType() == String.class) {
				try {
					filter.addAction((String) f.get(null));
				} catch (IllegalAccessException e) {
				}
			}
		}
		return filter;
	}
}
