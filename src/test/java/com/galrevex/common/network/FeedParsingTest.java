/*
 * Checks that NetworkHandler.parseFeed turns feed XML into a Hashtable whose items list holds one
 * table per item element, and that a page which is not a feed throws.
 */
package com.galrevex.common.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {
	@Test
	public void itemsPrefixedNamesAndEscapedTextAreRead() throws Exception {
		// The link is padded with spaces and holds an escaped ampersand, and the assertion expects
		// both to be trimmed and unescaped.
		Hashtable<String, Object> feed = NetworkHandler.parseFeed("<menu>\n <link> a?b=1&amp;c=2 </link>\n"
				+ " <item><title>One</title><media:content>x.png</media:content></item>\n"
				+ " <item><title>&lt;b&gt;Two</title></item></menu>");
		assertEquals("a?b=1&c=2", feed.get("link"));
		assertEquals(2, NetworkHandler.items(feed).size());
		// A prefixed tag name is kept whole as the key.
		assertEquals("x.png", NetworkHandler.items(feed).elementAt(0).get("media:content"));
		assertEquals("<b>Two", NetworkHandler.items(feed).elementAt(1).get("title"));
		assertFalse(NetworkHandler.items(feed).elementAt(1).containsKey("items"));
		// A self-closed root with no items yields an empty list rather than null.
		assertTrue(NetworkHandler.items(NetworkHandler.parseFeed("<story/>")).isEmpty());
	}

	@Test(expected = Exception.class)
	public void aPageThatIsNoFeedFails() throws Exception {
		NetworkHandler.parseFeed("<html><body>Not found</body>");
	}
}
