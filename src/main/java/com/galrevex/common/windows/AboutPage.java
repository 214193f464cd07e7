/*
 * Static store of the about items, with lookups by section and label. Sections come out in the
 * order they first appear. selectedSection and selectedLabel must be set before PopupManager's
 * about dialog reads the item.
 */
package com.galrevex.common.windows;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The about feed (request 9): items grouped into sections by their "section".
 */
public class AboutPage {
	public static Vector<Hashtable<String, Object>> items = new Vector<Hashtable<String, Object>>();
	public static String selectedSection = null;
	public static String selectedLabel = null;

	public static Vector<String> getHeaders() {
		Vector<String> headers = new Vector<String>();
		for (int i = 0; i < items.size(); i++) {
			String section = (String) items.elementAt(i).get("section");
			// Keeps the order of first appearance: items in sections A, B, A give [A, B].
			if (!headers.contains(section)) {
				headers.add(section);
			}
		}
		return headers;
	}

	public static String[] getItemLabelsForSection(String section) {
		Vector<String> labels = new Vector<String>();
		for (int i = 0; i < items.size(); i++) {
			// The section argument must not be null; an item without a section just fails to
			// match.
			if (section.equals(items.elementAt(i).get("section"))) {
				labels.add((String) items.elementAt(i).get("label"));
			}
		}
		return labels.toArray(new String[labels.size()]);
	}

	public static Hashtable<String, Object> getItemInSectionWithLabel(String section, String label) {
		for (int i = 0; i < items.size(); i++) {
			// When labels repeat within a section, the first matching item wins.
			if (section.equals(items.elementAt(i).get("section")) && label.equals(items.elementAt(i).get("label"))) {
				return items.elementAt(i);
			}
		}
		return null;
	}
}
