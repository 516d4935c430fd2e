/*
 * Loads skin metadata from the data.xml asset with a SAX parser inside the constructor, so the
 * lists are filled as soon as construction returns. Each title element adds one entry to all four
 * parallel lists, with the file extension removed from its thumb and skin attributes. Checked
 * parse and I/O errors are printed, leaving the lists with whatever was read before the failure.
 */
package com.synotra.mermaidskin;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SkinRepository {
	Context context;
	ArrayList<String> ids, thumbs, skins, names;

	public SkinRepository(Context context) {
		this.context = context;
		this.ids = new ArrayList<>();
		this.thumbs = new ArrayList<>();
		this.skins = new ArrayList<>();
		this.names = new ArrayList<>();
		parseData();
	}

	private void parseData() {
		//Parse the .xml file
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			saxParser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {
					// Only title elements carry data; for example thumb="coral.png" is stored as
					// "coral". Each thumb and skin value needs a dot, because lastIndexOf returns
					// -1 without one and substring then throws.
					if (qName.equalsIgnoreCase("title")) {
						String id = attributes.getValue("id");
						ids.add(id);
						String thumb = attributes.getValue("thumb");
						String baseThumb = thumb.substring(0, thumb.lastIndexOf('.'));
						thumbs.add(baseThumb);
						String skin = attributes.getValue("skin");
						String baseSkin = skin.substring(0, skin.lastIndexOf('.'));
						skins.add(baseSkin);
						String name = attributes.getValue("name");
						names.add(name);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {}
			};
			// try-with-resources closes the asset stream whether or not parsing throws.
			try (InputStream data = context.getAssets().open("data.xml")) {
				saxParser.parse(data, handler);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The getters return the live field lists, so callers share them with this repository.
	 */
	public ArrayList<String> getIds() {
		return ids;
	}


	public ArrayList<String> getThumbs() {
		return thumbs;
	}

	public ArrayList<String> getSkins() {
		return skins;
	}

	public ArrayList<String> getNames() {
		return names;
	}
}
