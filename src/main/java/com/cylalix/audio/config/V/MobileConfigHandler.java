/*
 * SAX handler that keeps only the <mobile> entries whose model attribute exactly equals
 * Build.MODEL. It fills a MobileConfig from the text of each child element as that element closes,
 * and adds the config to a list when </mobile> ends. startElement clears the shared text buffer,
 * characters appends to it and endElement hands it to the matching setter, so each value is the
 * text of one element. getConfig returns the most recently matched entry; the version attribute of
 * <version> and the text of <immediate> are captured separately.
 */
package com.cylalix.audio.config.V;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/********************
 * 配置信息查询处理类
 */
public class MobileConfigHandler extends DefaultHandler {
	
	private MobileConfig currentMobile; // 当前选中的手机配置
	/**
	 * Collects the characters() chunks of the current element; it is reset when an element starts.
	 */
	private String textBuffer = ""; // 保存读到的字符
	
	/**
	 * True only inside a matching <mobile>; while false, child elements are ignored even if
	 * currentMobile still points at an earlier entry.
	 */
	private boolean inMobileBlock = false; // 是否在<mobile>标签中
	private boolean inVersionBlock = false; // 是否在<version>标签中
	private boolean inImmediateBlock = false;
	
	private String version;
	
	/**
	 * Holds only matched entries, so it has more than one only if the file repeats this device's
	 * model.
	 */
	private List configs = new ArrayList();
	
	public String getVersion() {
		return version;
	}
	
	public MobileConfig getConfig() {
		return currentMobile;
	}
	
	public List getAllConfigs() {
		return configs;
	}

	public MobileConfigHandler() {
		// 空构造函数
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() {
		// 结束
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// 取字符
		if (currentMobile != null) {
			// Nothing is gathered before the first match. An element's text may arrive in several
			// chunks, which is why they are concatenated.
			textBuffer += new String(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		textBuffer = "";
		
		String model = Build.MODEL;

		// An element without a model attribute gives null, which never equals the model string, so
		// it is skipped.
		if ("mobile".equals(localName) && model.equals(attributes.getValue("model"))) {
			// <mobile>标签，创建一个MobileConfig
			currentMobile = new MobileConfig();
			currentMobile.setModel(attributes.getValue("model"));
			inMobileBlock = true;
		}
		
		if ("version".equals(localName)) {
			// Only the attribute is read; the element's own text is not used for the version.
			version = attributes.getValue("version");
			inVersionBlock = true;
		}
		
		if ("immediate".equals(localName)) {
			inImmediateBlock = true;
		}

	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (inMobileBlock) {

			if (currentMobile != null && "factory".equals(localName)) {
				currentMobile.setFactory(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "MinAmplitude".equals(localName)) {
				currentMobile.setMinAmplitude(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "PCMBuffer".equals(localName)) {
				currentMobile.setPCMBuffer(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "SampleRate".equals(localName)) {
				currentMobile.setSampleRate(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "ResponseDelayFir".equals(localName)) {
				currentMobile.setResponseDelayFir(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "Timeout".equals(localName)) {
				currentMobile.setTimeout(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "PlayDelay".equals(localName)) {
				currentMobile.setPlayDelay(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "InitTrackArgs".equals(localName)) {
				currentMobile.setInitTrackArgs(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "_support_3675_only".equals(localName)) {
				currentMobile.set_support_3675_only(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "MaxAmplitude".equals(localName)) {
				currentMobile.setMaxAmplitude(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "ResponseDelay".equals(localName)) {
				currentMobile.setResponseDelay(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "ResponsePreLength".equals(localName)) {
				currentMobile.setResponsePreLength(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "PreLength".equals(localName)) {
				currentMobile.setPreLength(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "EndLength".equals(localName)) {
				currentMobile.setEndLength(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "deviceType".equals(localName)) {
				currentMobile.setDeviceType(textBuffer);
				textBuffer = "";
			} else if (currentMobile != null && "mobile".equals(localName)) {
				// Only a matching block sets inMobileBlock, so entries for other models never
				// reach the list.
				inMobileBlock = false;
				configs.add(currentMobile);
			} 

		}
		
		if (inVersionBlock) {
			
			if ("version".equals(localName)) {
				inVersionBlock = false;
			}
		}
		
		if (inImmediateBlock) {
			
			if ("immediate".equals(localName)) {
				// The value attaches to the latest matched entry wherever the element appears, and
				// is dropped if nothing has matched yet.
				if (currentMobile != null) {
					currentMobile.setImmediate(textBuffer);
				}
				textBuffer = "";
				inImmediateBlock = false;
			}
		}
		
	}
	
}
