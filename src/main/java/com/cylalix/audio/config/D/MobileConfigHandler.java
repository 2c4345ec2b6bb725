/*
 * SAX handler that builds a MobileConfig only for mobile entries whose model attribute equals the
 * device's Build.MODEL. startElement clears the text buffer and opens a new config for a matching
 * entry. characters accumulates text, and endElement stores it into the field named by the closing
 * tag, adding the config to the list when its mobile element closes. The version attribute and the
 * immediate text are tracked alongside. Results are read through the getters after parse returns.
 */
package com.cylalix.audio.config.D;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler{
	/**
	 * The last matching entry. It stays set after that entry closes, so it is still non-null when
	 * later elements are parsed.
	 */
	private MobileConfig currentConfig;
	private String elementText="";
	private boolean inMobileElement=false;
	private String configVersion;
	private boolean inVersionElement=false;
	private boolean inImmediateElement=false;
	private List configList=new ArrayList();

	public String getConfigVersion() {
		return configVersion;
	}

	public MobileConfig getCurrentConfig() {
		return currentConfig;
	}

	public List getConfigList() {
		return configList;
	}

	@Override
	public void startDocument()throws SAXException{
		super.startDocument();
	}
	
	@Override
	public void endDocument(){
		
	}
	
	@Override
	public void characters(char[] ch,int start,int length)throws SAXException{
		super.characters(ch, start, length);
		
		if (currentConfig!=null){
			// Chunks are appended, so text that the parser splits across calls is kept whole.
			// Text is recorded only after a matching entry has started.
			elementText+=new String(ch,start,length);
		}
	}
	
	@Override
	public void startElement(String uri,String localName,String qName,Attributes atts)throws SAXException{
		super.startElement(uri, localName, qName, atts);
		elementText="";
		
		String deviceType=Build.MODEL;
		// The match is an exact string comparison, so a model differing only in case gets no
		// config. An entry without a model attribute never matches.
		if ("mobile".equals(localName)&&deviceType.equals(atts.getValue("model"))){
			currentConfig=new MobileConfig();
			currentConfig.setModel(atts.getValue("model"));
			inMobileElement=true;	

			System.out.println("SAX PARSE ");
		}
		if ("version".equals(localName)){
			// The version is taken from the element's attribute, not from its text.
			configVersion=atts.getValue("version");
			inVersionElement=true;
		}
		if ("immediate".equals(localName)){
			inImmediateElement=true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException{
		super.endElement(uri, localName, qName);
		
		// Children are stored only inside a matching mobile element. Entries for other models
		// leave the flag false, so their children are skipped.
		if (inMobileElement){
			if (currentConfig!=null&&"factory".equals(localName)){
				currentConfig.setFactory(elementText);
				elementText="";
			}
			else if (currentConfig!=null&&"MinAmplitude".equals(localName)){
				currentConfig.setMinAmplitude(elementText);
				elementText="";
			}else if (currentConfig!=null&&"PCMBuffer".equals(localName)){
				currentConfig.setPCMBuffer(elementText);
				elementText="";
			}else if (currentConfig!=null&&"SampleRate".equals(localName)){
				currentConfig.setSampleRate(elementText);
				elementText="";
			}else if (currentConfig!=null&&"ResponseDelayFir".equals(localName)){
				currentConfig.setResponseDelayFir(elementText);
				elementText="";
			}else if (currentConfig!=null&&"Timeout".equals(localName)){
				currentConfig.setTimeout(elementText);
				elementText="";
			}else if (currentConfig!=null&&"PlayDelay".equals(localName)){
				currentConfig.setPlayDelay(elementText);
				elementText="";
			}else if (currentConfig!=null&&"InitTrackArgs".equals(localName)){
				currentConfig.setInitTrackArgs(elementText);
				elementText="";
			}else if (currentConfig!=null&&"_support_3675_only".equals(localName)){
				currentConfig.set_support_3675_only(elementText);
				elementText="";
			}else if (currentConfig!=null&&"MaxAmplitude".equals(localName)){
				currentConfig.setMaxAmplitude(elementText);
				elementText="";
			}
			else if (currentConfig!=null&&"ResponseDelay".equals(localName)){
				currentConfig.setResponseDelay(elementText);
				elementText="";
			}else if (currentConfig!=null&&"ResponsePreLength".equals(localName)){
				currentConfig.setResponsePreLength(elementText);
				elementText="";
			}else if (currentConfig!=null&&"PreLength".equals(localName)){
				currentConfig.setPreLength(elementText);
				elementText="";
			}else if (currentConfig!=null&&"EndLength".equals(localName)){
				currentConfig.setEndLength(elementText);
				elementText="";
			}else if (currentConfig!=null &&"deviceType".equals(localName)){
				System.out.println(elementText);
				currentConfig.setDeviceType(elementText);
				elementText="";
			}else if (currentConfig!=null &&"mobile".equals(localName)){
				//mobile元素结束，加入列表
				inMobileElement=false;
				// Only matching entries whose mobile element has closed reach the list that
				// getAllConfigInfo returns.
				configList.add(currentConfig);
			}
		}
		if (inVersionElement&&"version".equals(localName)){
			inVersionElement=false;
		}
		// An immediate element anywhere after a matching entry, even outside it, sets the value on
		// that last matching config.
		if (inImmediateElement&&"immediate".equals(localName)){
			if (currentConfig!=null){
				currentConfig.setImmediate(elementText);
			}
			elementText="";
			inImmediateElement=false;
		}
		
	}
}
