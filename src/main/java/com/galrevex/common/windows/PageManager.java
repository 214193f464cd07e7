package com.galrevex.common.windows;

import java.util.Vector;

/**
 * The stack of menu pages: the last one pushed is the one shown.
 */
public class PageManager {
	private static Vector<Object> pageStack = new Vector<Object>();

	/**
	 * A page for the link that the current page shows (a refresh) takes its place.
	 */
	public static void pushPage(MenuPage page) {
		if (pageStack.size() > 0 && page.pageData.get("link").equals(((MenuPage) getCurrentPage()).pageData.get("link"))) {
			pageStack.removeElementAt(pageStack.size() - 1);
		}
		pageStack.add(page);
	}

	public static Object getCurrentPage() {
		return pageStack.lastElement();
	}

	public static int getStackSize() {
		return pageStack.size();
	}

	/**
	 * Returns false, and keeps the page, when it is the last one.
	 */
	public static boolean popCurrentPage() {
		if (pageStack.size() < 2) {
			return false;
		}
		pageStack.removeElementAt(pageStack.size() - 1);
		return true;
	}

	public static void clearPageStack() {
		pageStack.clear();
	}
}
