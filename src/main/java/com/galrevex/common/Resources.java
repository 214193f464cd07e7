package com.galrevex.common;

import android.graphics.drawable.Drawable;

/**
 * Pictures kept on the class path beside the classes that use them.
 */
public class Resources {
	public static Drawable getDrawable(Class<?> cls, String name) {
		return Drawable.createFromStream(cls.getResourceAsStream(name), name);
	}
}
