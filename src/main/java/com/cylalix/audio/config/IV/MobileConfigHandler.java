/*
 * Handles SAX events to pick out mobile elements whose model attribute equals the running device's
 * Build.MODEL, copying the text of their child elements into a MobileConfig. Text is collected
 * from each start tag to the next end tag, and endElement maps each known element name to the
 * matching setter while inside a matching entry. Each completed matching entry is appended to
 * matchedConfigs, and currentConfig keeps the last one after parsing. The version attribute of a
 * version element and the text of an immediate element are captured too. Fields are never reset,
 * so one instance serves a single parse.
 */
package com.cylalix.audio.config.IV;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {

	/**
	 * Not cleared when its entry closes, so after parsing it is the last matching entry, or null
	 * when the model never appears.
	 */
	private MobileConfig currentConfig;
	/**
	 * Text since the latest start tag; SAX may split one text node across several characters
	 * calls, so pieces are appended.
	 */
	private String textBuffer = "";
	private boolean inMatchingMobile = false;
	private String configVersion;
	private boolean inVersionElement = false;
	private boolean inImmediateElement = false;
	private List matchedConfigs = new ArrayList();

	public String getConfigVersion() {
		return configVersion;
	}

	public MobileConfig getCurrentConfig() {
		return currentConfig;
	}
	
	public List getMatchedConfigs(){
		return matchedConfigs;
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
		// Nothing is buffered until a matching entry has started, so an immediate element before
		// any match is ignored.
		if (currentConfig != null) {
			textBuffer += new String(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		textBuffer = "";
		// Matching is an exact, case-sensitive comparison of the model attribute with Build.MODEL.
		String cm_model = Build.MODEL; // 取自手机系统 
		if ("mobile".equals(localName)
				&& cm_model.equals(attributes.getValue("model"))) {
			currentConfig = new MobileConfig();
			currentConfig.setModel(attributes.getValue("model"));
			inMatchingMobile = true;
		}

		
		if ("version".equals(localName)) {
			configVersion = attributes.getValue("version");
			inVersionElement = true;
		}
		
		if ("immediate".equals(localName)) {
			inImmediateElement = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Child values are taken only between a matching mobile start tag and its end tag; any
		// other element name leaves the buffer to be cleared at the next start tag.
		if (inMatchingMobile) {
			if (currentConfig != null && "factory".equals(localName)) {				
				currentConfig.setFactory(textBuffer);
				textBuffer = "";
			} else if (currentConfig != null && "MinAmplitude".equals(localName)) {
				currentConfig.setMinAmplitude(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "PCMBuffer".equals(localName)) {
				currentConfig.setPCMBuffer(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "SampleRate".equals(localName)) {
				currentConfig.setSampleRate(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "ResponseDelayFir".equals(localName)) {
				currentConfig.setResponseDelayFir(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "Timeout".equals(localName)) {
				currentConfig.setTimeout(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "PlayDelay".equals(localName)) {
				currentConfig.setPlayDelay(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "InitTrackArgs".equals(localName)) {
				currentConfig.setInitTrackArgs(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "_support_3675_only".equals(localName)) {
				currentConfig.set_support_3675_only(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "MaxAmplitude".equals(localName)) {
				currentConfig.setMaxAmplitude(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "ResponseDelay".equals(localName)) {
				currentConfig.setResponseDelay(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "ResponsePreLength".equals(localName)) {
				currentConfig.setResponsePreLength(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "PreLength".equals(localName)) {
				currentConfig.setPreLength(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "EndLength".equals(localName)) {
				currentConfig.setEndLength(textBuffer);
				textBuffer = "";
			}else if (currentConfig != null && "deviceType".equals(localName)) {
				currentConfig.setDeviceType(textBuffer);
				textBuffer = "";
			} else if (currentConfig != null && "mobile".equals(localName)) {
				inMatchingMobile = false;
				matchedConfigs.add(currentConfig);
			}
		}

		if (inVersionElement && "version".equals(localName)) {
			inVersionElement = false;
		}
		
		// Applied to currentConfig whether or not the element sits inside the mobile entry, so an
		// immediate element after a matching entry sets that entry's flag.
		if (inImmediateElement && "immediate".equals(localName)) {
			if (currentConfig != null) {
				currentConfig.setImmediate(textBuffer);
			}
			textBuffer = "";
			inImmediateElement = false;
		}
	}

}
