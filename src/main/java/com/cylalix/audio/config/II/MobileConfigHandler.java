/*
 * A SAX handler that builds MobileConfig objects and keeps only the mobile elements whose model
 * attribute equals the running device's Build.MODEL. startElement opens a config and clears the
 * text buffer, and characters accumulates element text once a config exists. endElement copies
 * that text into the setter named by the closing tag, and adds the config to the list when its
 * mobile element closes. Nothing resets this state between parses, so each parse in DovilaConfig
 * uses a new handler.
 */
package com.cylalix.audio.config.II;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler {

	/**
	 * XML中的版本号
	 */
    private String version;

    /**
     * Holds the latest matching entry. It stays set after that element closes, so a later
     * immediate element still writes to it.
     */
    private MobileConfig currentConfig;

	/**
	 * 当前节点的内容 
	 */
	private String text = "";
	
	/**
	 * 当前解析mobile节点： true
	 * 以mobile为分割线来解析
	 */
	private boolean inMobileBlock = false;
	
	/**
	 * 当前解析version节点： true
	 */
	private boolean inVersionBlock = false;
	
	/**
	 * 当前解析immediate节点： true
	 */
	private boolean inImmediateBlock = false;
	
    /**
     * 所有config的列表
     */
    private List configs = new ArrayList();
    
    /**
     * 获取版本号
     */
    public String getVersion() {
		return version;
	}

	/**
	 * Returns the last matching entry, even one whose mobile element never closed, or null when no
	 * element matched.
	 */
	public MobileConfig getConfig(){
    	return currentConfig;
    }
    
    /**
     * Holds only entries whose mobile element closed, in document order.
     */
    public List getAllConfigs(){
    	return configs;
    }
    
    public MobileConfigHandler(){
        super();
       
    }
    
    public void startDocument() throws SAXException {

          super.startDocument();
    }
    
    public void endDocument() {
          
    }


    /**
     * 节点的内容赋值给text（字符数组）
     */
    public void characters(char[] ch, int start, int length)
             throws SAXException {
          super.characters(ch, start, length);
          if(currentConfig!=null){
         	// Each call appends to text, so a value is every chunk delivered since the last start
         	// tag. Nothing is kept until a matching mobile element has started.
         	text += new String(ch,start,length);
          }
    }
    
    public void startElement(String uri, String localName, String qName,
             Attributes attributes) throws SAXException {
          super.startElement(uri, localName, qName, attributes);
          // Clearing here leaves text holding only the content after the most recent start tag.
          // For a field element without children that is its full text; for an empty element it is
          // the empty string.
          text = "";
         
          String dm = android.os.Build.MODEL;
          // Matching is exact and case-sensitive against Build.MODEL. A mobile element without a
          // model attribute never matches, because equals(null) is false.
          if("mobile".equals(localName) && dm.equals(attributes.getValue("model"))){
         	 currentConfig = new MobileConfig();
         	 currentConfig.setModel(attributes.getValue("model"));
         	 inMobileBlock = true;
          }
          if("version".equals(localName)){
        	 // The version is taken from the attribute, not the element text. A later version
        	 // element overwrites it, and a missing attribute stores null.
        	 version = attributes.getValue("version");
        	 inVersionBlock = true;
          }
          if("immediate".equals(localName)){
              inImmediateBlock = true;
          }
    }

	
    public void endElement(String uri, String localName, String qName)
             throws SAXException{
          super.endElement(uri, localName, qName);
          // Field tags are copied only between a matching mobile start tag and its end. Inside
          // non-matching mobile elements inMobileBlock stays false, so their fields are ignored. A
          // repeated tag overwrites the earlier value.
          if(inMobileBlock){
	          if(currentConfig!=null && "factory".equals(localName)){
	         	 currentConfig.setFactory(text);
	         	 text = "";
	          }else if(currentConfig!=null && "MinAmplitude".equals(localName)){
	         	 currentConfig.setMinAmplitude(text);
	         	 text = "";
	          }else if(currentConfig!=null && "PCMBuffer".equals(localName)){
	        	 currentConfig.setPCMBuffer(text);
	         	 text = "";
	          }else if(currentConfig!=null && "SampleRate".equals(localName)){
	        	 currentConfig.setSampleRate(text);
	         	 text = "";
	          }else if(currentConfig!=null && "ResponseDelayFir".equals(localName)){
	        	 currentConfig.setResponseDelayFir(text);
	         	 text = "";
	          }else if(currentConfig!=null && "Timeout".equals(localName)){
	        	 currentConfig.setTimeout(text);
	         	 text = "";
	          }else if(currentConfig!=null && "PlayDelay".equals(localName)){
	        	 currentConfig.setPlayDelay(text);
	         	 text = "";
	          }else if(currentConfig!=null && "InitTrackArgs".equals(localName)){
	        	 currentConfig.setInitTrackArgs(text);
	         	 text = "";
	          }else if(currentConfig!=null && "_support_3675_only".equals(localName)){
	        	 currentConfig.set_support_3675_only(text);
	         	 text = "";
	          }else if(currentConfig!=null && "MaxAmplitude".equals(localName)){
	        	 currentConfig.setMaxAmplitude(text);
	         	 text = "";
	          }else if(currentConfig!=null && "ResponseDelay".equals(localName)){
	        	 currentConfig.setResponseDelay(text);
	         	 text = "";
	          }else if(currentConfig!=null && "ResponsePreLength".equals(localName)){
	        	 currentConfig.setResponsePreLength(text);
	         	 text = "";
	          }else if(currentConfig!=null && "PreLength".equals(localName)){
	        	 currentConfig.setPreLength(text);
	         	 text = "";
	          }else if(currentConfig!=null && "EndLength".equals(localName)){
	           	 currentConfig.setEndLength(text);
	             text = "";
	          }else if(currentConfig!=null && "deviceType".equals(localName)){
	           	 currentConfig.setDeviceType(text);
	             text = "";
	          }else if(currentConfig!=null && "mobile".equals(localName)){
	        	 inMobileBlock = false;
	         	 // text is not cleared here; the next startElement clears it.
	         	 configs.add(currentConfig);
	          }
	   	      }
		  if(inVersionBlock && "version".equals(localName)){
		   inVersionBlock = false;
		  };
		  
		  //inImmediateBlock为true时，确保currentConfig不为空
          if(inImmediateBlock && "immediate".equals(localName)){
             // immediate is handled outside the mobile check, so its text goes to the latest
             // matching config wherever the element sits. If nothing has matched yet, the text is
             // dropped and only the flag resets.
             if(currentConfig!=null){
           	    currentConfig.setImmediate(text);
             }
             text = "";
             inImmediateBlock = false;
          }
    }
}
