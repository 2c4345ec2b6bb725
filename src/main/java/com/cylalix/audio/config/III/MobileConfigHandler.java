/*
 * Collects, during a SAX parse, the settings of mobile entries whose model attribute equals
 * Build.MODEL, plus the version attribute of a version element. startElement clears the text
 * buffer and opens a new MobileConfig on a matching mobile element. characters accumulates text
 * once a config exists, and endElement stores the buffer into the field named by the closing
 * element while inside the matching block. Each closed matching entry is appended to the list and
 * also stays current, so getConfig reports the last match and getAllConfigs every closed match in
 * document order.
 */
package com.cylalix.audio.config.III;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {

	private String version;

	/**
	 * Null until the first matching mobile element and never cleared, so an immediate element
	 * after its entry closes can still write into it.
	 */
	private MobileConfig currentConfig;

	/**
	 * Reset at every element start, so a property's value is only the text after its own start
	 * tag.
	 */
	private String textContent = "";

	/**
	 * Each matching entry is added when its mobile element closes; an entry whose mobile element
	 * never closes is absent here but still returned by getConfig.
	 */
	private List configList;

	/**
	 * True from a matching mobile start tag until its end tag; property elements outside that span
	 * are ignored.
	 */
	private boolean inMobileBlock = false;

	private boolean inVersionBlock = false;

	private boolean inImmediateBlock = false;

	public MobileConfigHandler() {
		super();
		configList = new ArrayList();
	}

	public String getVersion() {
		return version;
	}

	public MobileConfig getConfig() {
		return currentConfig;
	}

	public List getAllConfigs() {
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
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// 只有在已创建当前设备配置后才记录节点文本
		if (currentConfig != null) {
			// Each call appends, so the stored value is all text delivered since the element
			// started. currentConfig stays set after its
			// entry closes, so text keeps being recorded afterwards.
			textContent += new String(ch, start, length);
		}
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing here drops text that came before this start tag, such as whitespace between
		// tags, so endElement stores only the text inside the closing element.
		textContent = "";

		// 当解析到与当前设备型号相同的mobile标签时，创建一个MobileConfig对象
		String deviceName = Build.MODEL;
		// A missing or different model attribute leaves the previous config in place, while a
		// second matching entry replaces it.
		if ("mobile".equals(localName)
				&& deviceName.equals(attributes.getValue("model"))) {
			currentConfig = new MobileConfig();
			currentConfig.setModel(attributes.getValue("model"));
			inMobileBlock = true;
		}

		if ("version".equals(localName)) {
			// The version comes from the element's attribute, not its text, and a later version
			// element overwrites an earlier one.
			version = attributes.getValue("version");
			inVersionBlock = true;
		}
		
		if("immediate".equals(localName)){
			inImmediateBlock = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Element names are compared case-sensitively; an element not listed here leaves its text
		// in the buffer until the next start tag clears it.
		if (inMobileBlock) {
			if (currentConfig != null && "factory".equals(localName)) {
				currentConfig.setFactory(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "MinAmplitude".equals(localName)) {
				currentConfig.setMinAmplitude(textContent);
				textContent = "";
			} else if (currentConfig != null && "PCMBuffer".equals(localName)) {
				currentConfig.setPCMBuffer(textContent);
				textContent = "";
			} else if (currentConfig != null && "SampleRate".equals(localName)) {
				currentConfig.setSampleRate(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "ResponseDelayFir".equals(localName)) {
				currentConfig.setResponseDelayFir(textContent);
				textContent = "";
			} else if (currentConfig != null && "Timeout".equals(localName)) {
				currentConfig.setTimeout(textContent);
				textContent = "";
			} else if (currentConfig != null && "PlayDelay".equals(localName)) {
				currentConfig.setPlayDelay(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "InitTrackArgs".equals(localName)) {
				currentConfig.setInitTrackArgs(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "_support_3675_only".equals(localName)) {
				currentConfig.set_support_3675_only(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "MaxAmplitude".equals(localName)) {
				currentConfig.setMaxAmplitude(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "ResponseDelay".equals(localName)) {
				currentConfig.setResponseDelay(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "ResponsePreLength".equals(localName)) {
				currentConfig.setResponsePreLength(textContent);
				textContent = "";
			} else if(currentConfig != null &&
					"PreLength".equals(localName)){
				currentConfig.setPreLength(textContent);
				textContent = "";
			} else if(currentConfig != null &&
					"EndLength".equals(localName)){
				currentConfig.setEndLength(textContent);
				textContent = "";
			} else if (currentConfig != null && "deviceType".equals(localName)) {
				currentConfig.setDeviceType(textContent);
				textContent = "";
			} else if (currentConfig != null
					&& "mobile".equals(localName)) {
				// The config stays current after this, so getConfig still returns it once the
				// entry has closed.
				inMobileBlock = false;
				configList.add(currentConfig);
			}
		}

		if (inVersionBlock) {
			if ("version".equals(localName)) {
				inVersionBlock = false;
			}
		}
		
		// Checked outside the mobile block, so an immediate element anywhere after a match sets
		// that config's flag; before any match, its text is dropped.
		if(inImmediateBlock){
			if("immediate".equals(localName)){
				if (currentConfig != null) {
					currentConfig.setImmediate(textContent);
				}
				textContent = "";
				inImmediateBlock = false;
			}
		}
	}
	
}
