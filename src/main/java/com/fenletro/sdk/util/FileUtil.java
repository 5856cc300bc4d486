/*
 * Looks up resource ids by type and name in the running app's package; getIdentifier returns 0
 * when no such resource exists.
 */
package com.fenletro.sdk.util;

import android.content.Context;

public class FileUtil {

	/**
	 * 按名字查找资源id
	 * @param type  资源类型,如 layout, id, style
	 */
	public static int getResIdFromFileName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
