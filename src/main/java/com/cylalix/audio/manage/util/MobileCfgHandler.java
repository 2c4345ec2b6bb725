/*
 * A SAX handler that picks out the settings for the running phone's Build.MODEL from an XML config
 * document. A mobile element whose model attribute matches starts a fresh MobileConfig. While it
 * is open, each end tag with a known name passes the text gathered since the latest start tag to
 * the matching setter, and the mobile end tag appends the config to configList. The version
 * element's version attribute is kept for getVersion. Results are read through the getters after
 * parsing; each matching mobile element adds its own entry, and getmCfg returns the latest one.
 */
package com.cylalix.audio.manage.util;

import android.os.Build;

import com.cylalix.audio.manage.model.MobileConfig;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileCfgHandler extends DefaultHandler {

	/**
	 * Kept after its mobile element closes, so getmCfg still returns it and a later immediate
	 * element can still write into it.
	 */
	private MobileConfig mobileConfig;
	private List<MobileConfig> configList;
	/**
	 * Holds the text gathered since the latest start tag. It is captured only once a matching mobile has
	 * started, and from then on it stays set because mobileConfig is never cleared.
	 */
	private String textBuffer = "";
	/**
	 * True from a matching mobile start tag to the next mobile end tag; known child tags outside
	 * that span are ignored.
	 */
	private boolean flag = false;
	private String version;
	private boolean inVersionTag = false;
	private boolean inImmediateTag = false;

	public MobileCfgHandler() {
		super();
		configList = new ArrayList<MobileConfig>();
	}

	public String getVersion() {
		return version;
	}

	public MobileConfig getmCfg() {
		return mobileConfig;
	}

	public List<MobileConfig> getConfigList() {
		return configList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (mobileConfig != null) {
			// Appends, so when SAX splits one element's text every chunk is kept.
			textBuffer = textBuffer + new String(ch, start, length);
		}
	}

	/** 利用属性 version 其值存至version ,利用属性 model 将mobileConfig初始化然后根据相同mode生成的设定进行设置 **/
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Reset on every start tag, so an end tag sees only text after the last start tag, and a
		// parent's text before a child is dropped. Text is stored untrimmed:
		// <SampleRate>44100</SampleRate> stores "44100", but " 44100 " keeps its spaces.
		textBuffer = "";
		String model = Build.MODEL;
		// Tags are matched on localName, not qName, so the parser must report local names.
		if ("mobile".equals(localName) && model.equals(attributes.getValue("model"))) {
			mobileConfig = new MobileConfig();
			mobileConfig.setModel(attributes.getValue("model"));
			flag = true;

		}
		if ("version".equals(localName)) {
			version = attributes.getValue("version");
			inVersionTag = true;
		}
		if ("immediate".equals(localName)) {
			// Set for any immediate element, inside a mobile element or not.
			inImmediateTag = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (flag) {
			if (mobileConfig != null && "factory".equals(localName)) {
				mobileConfig.setFactory(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "MinAmplitude".equals(localName)) {
				mobileConfig.setMinAmplitude(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "PCMBuffer".equals(localName)) {
				mobileConfig.setPCMBuffer(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "SampleRate".equals(localName)) {
				mobileConfig.setSampleRate(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "ResponseDelayFir".equals(localName)) {
				mobileConfig.setResponseDelayFir(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "Timeout".equals(localName)) {
				mobileConfig.setTimeout(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "PlayDelay".equals(localName)) {
				mobileConfig.setPlayDelay(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "InitTrackArgs".equals(localName)) {
				mobileConfig.setInitTrackArgs(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "_support_3675_only".equals(localName)) {
				mobileConfig.set_support_3675_only(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "MaxAmplitude".equals(localName)) {
				mobileConfig.setMaxAmplitude(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "ResponseDelay".equals(localName)) {
				mobileConfig.setResponseDelay(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "ResponsePreLength".equals(localName)) {
				mobileConfig.setResponsePreLength(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "PreLength".equals(localName)) {
				mobileConfig.setPreLength(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "EndLength".equals(localName)) {
				mobileConfig.setEndLength(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "deviceType".equals(localName)) {
				mobileConfig.setDeviceType(textBuffer);
				textBuffer = "";
			} else if (mobileConfig != null && "mobile".equals(localName)) {
				flag = false;
				configList.add(mobileConfig);
			}
		}
		if (inVersionTag && "version".equals(localName)) {
			inVersionTag = false;
		}
		// Handled even outside a mobile element; it is skipped while no matching mobile has been seen.
		if (inImmediateTag && "immediate".equals(localName)) {
			if (mobileConfig != null) {
				mobileConfig.setImmediate(textBuffer);
			}
			textBuffer = "";
			inImmediateTag = false;
		}
	}
}
