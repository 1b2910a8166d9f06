/*
 * Parses a service-change RSS feed with SAX into a list of items. Text from characters accumulates
 * in one shared buffer. startElement clears the buffer for title, description, encoded and link,
 * and endElement copies it into the current item before clearing it again. A channel start creates
 * the list, an item start creates a fresh item, and an item end appends it. getItems returns the
 * list after parsing.
 */
package com.garlenix.tramtracker.webserviceinteraction;

import com.garlenix.tramtracker.objects.ServiceChangeRSSItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ServiceChangeRssHandler extends DefaultHandler {
	
	/**
	 * Shared across all elements, so each text field must be cleared at its start and end to avoid
	 * mixing in text from neighbours.
	 */
	StringBuffer buffer = new StringBuffer();
	ArrayList items;
	ServiceChangeRSSItem currentItem = null;

	public ArrayList getItems() {
		return items;
	}

	public void characters(char[] ch, int start, int length) {

		buffer.append(ch, start, length);

	}

	public void endElement(String uri, String localName, String qName) {

		// A non-empty qualified name is preferred, so a prefixed tag arrives as "content:encoded"
		// and is matched by that full form.
		if (qName != null && !qName.equals(""))
			localName = qName;

		if (localName.equalsIgnoreCase("title")) {

			if (currentItem != null) {
				// Splits at the last '-': the text after the dash and one space becomes the date,
				// and the text before the space ahead of the dash becomes the title. "Works -
				// Monday" gives date "Monday" and title "Works".
				int dateIndex = buffer.lastIndexOf("-");
				if (dateIndex != -1) {
					currentItem.setDate(buffer.substring(dateIndex + 2));
					buffer.delete(dateIndex - 1, buffer.length());
				}

				currentItem.setTitle(buffer.toString());
			}

			if (buffer.length() > 0)
				buffer.delete(0, buffer.length());

		} else if (localName.equalsIgnoreCase("description")) {

			if (currentItem != null) {
				// A description is kept only while content is empty. Encoded content overwrites it
				// below, so encoded text wins whichever order the two arrive in.
				if (currentItem.getContent() == null || currentItem.getContent().length() == 0) {

					currentItem.setContent(buffer.toString());
				}

				if (buffer.length() > 0)
					buffer.delete(0, buffer.length());

			}

		} else if (localName.equalsIgnoreCase("encoded")
				|| localName.equalsIgnoreCase("content:encoded")) {

			currentItem.setContent(buffer.toString());

			if (buffer.length() > 0)
				buffer.delete(0, buffer.length());

		} else if (localName.equalsIgnoreCase("item")) {

			// The item is appended when its closing tag is seen, so items keep feed order.
			items.add(currentItem);

		} else if (localName.equalsIgnoreCase("link")) {

			if (currentItem != null) {

				currentItem.setLink(buffer.toString());

			}

			if (buffer.length() > 0)
				buffer.delete(0, buffer.length());

		} else if (localName.equalsIgnoreCase("channel")) {

		}

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		if (qName != null && !qName.equals(""))
			localName = qName;

		// A new channel replaces the list, so only the last channel's items remain.
		if (localName.equalsIgnoreCase("channel"))
			items = new ArrayList();
		else if (localName.equalsIgnoreCase("item"))
			currentItem = new ServiceChangeRSSItem();
		else if (localName.equalsIgnoreCase("title")
				|| localName.equalsIgnoreCase("description")
				|| localName.equalsIgnoreCase("encoded")
				|| localName.equalsIgnoreCase("content:encoded")
				|| localName.equalsIgnoreCase("link")) {
			// clear the buffer to collect this element's text
			if (buffer.length() > 0)
				buffer.delete(0, buffer.length());
		}

	}
}
