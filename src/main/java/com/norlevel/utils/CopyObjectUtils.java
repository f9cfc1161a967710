package com.norlevel.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

public class CopyObjectUtils {

	/** 标记成员是否参与复制 **/
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD, ElementType.FIELD })
	public @interface CanCopy {
		boolean isCanCopy();
	}

	/**
	 * Copies every readable property of source (getX/isX) onto target through its matching setX,
	 * skipping getters and setters marked CanCopy(isCanCopy = false).
	 */
	public static void copySameBeanProperties(Object target, Object source) {
		for (Method getter : source.getClass().getMethods()) {
			String name = getter.getName();
			String prop;
			if (name.startsWith("get") && !name.equals("getClass"))
				prop = name.substring(3);
			else if (name.startsWith("is"))
				prop = name.substring(2);
			else
				continue;
			if (prop.length() == 0 || getter.getParameterTypes().length != 0 || !canCopy(getter))
				continue;
			try {
				Method setter = target.getClass().getMethod("set" + prop, getter.getReturnType());
				if (canCopy(setter))
					setter.invoke(target, getter.invoke(source));
			} catch (Exception e) {
				// No matching setter on target: the property is not shared.
			}
		}
	}

	private static boolean canCopy(Method m) {
		CanCopy cc = m.getAnnotation(CanCopy.class);
		return cc == null || cc.isCanCopy();
	}
}
