/*
 * One level of the menu stack. It keeps the item chosen to open it, every item of its feed, and
 * the story items in feed order. The story list gives each story's position for stepping between
 * stories.
 */
package com.galrevex.common.windows;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A menu feed (request 4): pageData is the item that was chosen to open it.
 */
public class MenuPage {
	public Hashtable<String, Object> pageData;
	public Vector<Hashtable<String, Object>> items;
	public Vector<Hashtable<String, Object>> storyitems = new Vector<Hashtable<String, Object>>();

	public MenuPage(Hashtable<String, Object> pageData, Vector<Hashtable<String, Object>> items) {
		this.pageData = pageData;
		this.items = items;
		for (int i = 0; i < items.size(); i++) {
			// Only items whose itemtype is exactly "story" are kept; an item with no itemtype is
			// skipped.
			if ("story".equals(items.elementAt(i).get("itemtype"))) {
				storyitems.add(items.elementAt(i));
			}
		}
	}

	public int indexForStory(Hashtable<String, Object> story) {
		// Hashtable equality compares contents, so any item with the same keys and values matches;
		// -1 when the item is not a story.
		return storyitems.indexOf(story);
	}

	public int getCountForType(String itemtype) {
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			// itemtype must not be null.
			if (itemtype.equals(items.elementAt(i).get("itemtype"))) {
				count++;
			}
		}
		return count;
	}
}
