/*
 * Stand-in for the xUtils view injection: fills the @ViewInject fields of an activity, fragment or
 * any other holder by reflection with findViewById.
 */
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * 注入 activity 的控件（从 activity 的内容视图中查找）
	 */
	public static void inject(Activity activity) {
		injectFields(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 注入 handler 的控件（从 view 中查找），用于 fragment、dialog 等
	 */
	public static void inject(Object handler, View view) {
		injectFields(handler, view);
	}

	private static void injectFields(Object handler, View root) {
		Class<?> cls = handler.getClass();
		while (cls != null && !isFrameworkClass(cls)) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view != null && !field.getType().isInstance(view)) {
					throw new IllegalStateException(cls.getName() + "." + field.getName() + " is "
							+ field.getType().getName() + " but the view is " + view.getClass().getName());
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
			cls = cls.getSuperclass();
		}
	}

	private static boolean isFrameworkClass(Class<?> cls) {
		String name = cls.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
