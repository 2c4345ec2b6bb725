/*
 * Collects audio settings from a mobileConfig XML document for the running device; a mobile
 * element opens a new MobileConfig only when its model attribute equals Build.MODEL. startElement
 * clears textBuffer, characters appends text while a config exists, and endElement copies that
 * text into the setter named by the closing tag inside the matching block. getConfig gives the
 * last matching block, getConfigList every closed one.
 */
package com.cylalix.audio.config.I;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileCfgHandler extends DefaultHandler {
	/**mobile当然有多组手机的标签* */
	private List configList = new ArrayList();
	/*当前的对象*/
	private MobileConfig currentConfig;
	/**
	 * True from a matching mobile start tag to its end tag; non-matching blocks never set it, so
	 * their child values are ignored.
	 */
	private boolean inMobileBlock = false;
	/*配置版本*/
	private String version;
	private boolean inVersion = false;
	private boolean inImmediate = false;
	/**
	 * Text of the element being read; it is cleared at every start tag and after each value is
	 * stored.
	 */
	private String textBuffer = "";
	
	public String getVersion() {
		return version;
	}
	
	/**
	 * currentConfig stays set after its block closes, so this returns the last matching block even
	 * after later non-matching blocks are parsed, and null if none matched.
	 */
	public MobileConfig getConfig() {
		return currentConfig;
	}

	public List getConfigList() {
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
		if(currentConfig != null) {
			// Text of successive characters calls is appended to the current element's text. Nothing
			// is stored before the first matching mobile block.
			textBuffer = textBuffer + new String(ch, start, length);
		}
	}

	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		textBuffer = "";
		String myModel = Build.MODEL;
		// Exact, case-sensitive match on the model attribute. A second matching block replaces
		// currentConfig, while an earlier closed one stays in configList.
		if("mobile".equals(localName) && myModel.equals(attributes.getValue("model"))) {
			currentConfig = new MobileConfig();
			currentConfig.setModel(attributes.getValue("model"));
			inMobileBlock = true;
		}
		if("version".equals(localName)) {
			version = attributes.getValue("version");
			inVersion = true;
		}
		if("immediate".equals(localName)){
			inImmediate = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if(inMobileBlock) {
			if(currentConfig != null && "factory".equals(localName)) {
				currentConfig.setFactory(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "MinAmplitude".equals(localName)){
				currentConfig.setMinAmplitude(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "PCMBuffer".equals(localName)){
				currentConfig.setPCMBuffer(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "SampleRate".equals(localName)){
				currentConfig.setSampleRate(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "ResponseDelayFir".equals(localName)){
				currentConfig.setResponseDelayFir(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "Timeout".equals(localName)){
				currentConfig.setTimeout(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "PlayDelay".equals(localName)){
				currentConfig.setPlayDelay(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "InitTrackArgs".equals(localName)){
				currentConfig.setInitTrackArgs(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "_support_3675_only".equals(localName)){
				currentConfig.set_support_3675_only(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "MaxAmplitude".equals(localName)){
				currentConfig.setMaxAmplitude(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "ResponseDelay".equals(localName)){
				currentConfig.setResponseDelay(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "ResponsePreLength".equals(localName)){
				currentConfig.setResponsePreLength(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "PreLength".equals(localName)){
				currentConfig.setPreLength(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "EndLength".equals(localName)){
				currentConfig.setEndLength(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "deviceType".equals(localName)){
				currentConfig.setDeviceType(textBuffer);
				textBuffer = "";
			}else if(currentConfig != null && "mobile".equals(localName)) {
				inMobileBlock = false;
				configList.add(currentConfig);
			}
		}
		if(inVersion && "version".equals(localName)) {
			inVersion = false;
		}
		// Handled outside the mobile-block test, so an immediate element after the block still
		// sets immediate on the last matching config. Before any match, its text is never
		// collected.
		if(inImmediate && "immediate".equals(localName)){
			if(currentConfig != null) {
				currentConfig.setImmediate(textBuffer);
			}
			textBuffer = "";
			inImmediate = false;
		}
	}
	
}
