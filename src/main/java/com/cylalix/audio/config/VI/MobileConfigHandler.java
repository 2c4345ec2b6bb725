/*
 * Picks out the mobile elements whose model attribute equals Build.MODEL and fills a MobileConfig
 * from their child elements. Text builds up in contents only after such a match, is cleared at
 * each start tag, and is copied into the field named by the closing tag while inMobile is set; the
 * closing mobile tag adds the config to the list. The version attribute and the immediate element
 * are read wherever they appear.
 */
package com.cylalix.audio.config.VI;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MobileConfigHandler extends DefaultHandler
{
    /**
     * Null until a matching mobile element starts; when several match, it holds the last one
     * started.
     */
    private MobileConfig mobileConfig;
    private String contents = "";
    private boolean inMobile = false;
    private String version;
    private boolean inVersion = false;
    private boolean inImmediate = false;
	private List mobileConfigs = new ArrayList();
	
	public String getVersion() 
	{
		return version;
	}

	public MobileConfig getMobileConfig() 
	{
		return mobileConfig;
	}
	
	public List getAllConfigs() 
	{
		return mobileConfigs;
	}

	public void startDocument() throws SAXException 
	{
		super.startDocument();
	}
	
    public void endDocument() 
    {
    }

	/**
	 * A parser may split one text node across several calls, so chunks are appended; nothing is
	 * collected before the first matching mobile element.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		super.characters(ch, start, length);
		
		if (mobileConfig != null)
		{
			contents += new String(ch, start, length);  
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		// Clearing on every start tag keeps only text after the most recently opened element, so
		// whitespace before a child tag is discarded.
		contents = "";
		String phoneName = Build.MODEL;
		// 根据手机名字去匹配配置文件中是否有该手机配置
		if ("mobile".equals(localName) && phoneName.equals(attributes.getValue("model")))
		{
			mobileConfig = new MobileConfig();
			mobileConfig.setModel(attributes.getValue("model"));
			inMobile = true;
		}
		
		// 版本号
		if ("version".equals(localName))
		{
			// Only the attribute is read; any text inside the version element is not stored.
			version = attributes.getValue("version");
			inVersion = true;
		}
		
		if ("immediate".equals(localName))
		{
			inImmediate = true;
		}
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		// Names are matched by exact, case-sensitive local name. Text from an unlisted element
		// stays in contents until the next start tag.
		super.endElement(uri, localName, qName);
		
		if (inMobile)
		{
			if (mobileConfig != null && "factory".equals(localName))  
			{  
				mobileConfig.setFactory(contents);
				contents = "";
			}  
			
			else if (mobileConfig != null && "MinAmplitude".equals(localName))  
			{  
				mobileConfig.setMinAmplitude(contents);
				contents = "";
			}
			else if (mobileConfig != null && "PCMBuffer".equals(localName))  
			{  
				mobileConfig.setPCMBuffer(contents);
				contents = "";
			}
			else if (mobileConfig != null && "SampleRate".equals(localName))  
			{  
				mobileConfig.setSampleRate(contents);
				contents = "";
			}
			else if (mobileConfig != null && "ResponseDelayFir".equals(localName))  
			{  
				mobileConfig.setResponseDelayFir(contents);
				contents = "";
			}
			else if (mobileConfig != null && "Timeout".equals(localName))  
			{  
				mobileConfig.setTimeout(contents);
				contents = "";
			}
			else if (mobileConfig != null && "PlayDelay".equals(localName))  
			{  
				mobileConfig.setPlayDelay(contents);
				contents = "";
			}
			else if (mobileConfig != null && "InitTrackArgs".equals(localName))  
			{  
				mobileConfig.setInitTrackArgs(contents);
				contents = "";
			} 
			else if (mobileConfig != null && "_support_3675_only".equals(localName))  
			{  
				mobileConfig.set_support_3675_only(contents);
				contents = "";
			} 
			else if (mobileConfig != null && "MaxAmplitude".equals(localName))  
			{  
				mobileConfig.setMaxAmplitude(contents);
				contents = "";
			}
			else if (mobileConfig != null && "ResponseDelay".equals(localName))  
			{  
				mobileConfig.setResponseDelay(contents);
				contents = "";
			}
			else if (mobileConfig != null && "ResponsePreLength".equals(localName))  
			{  
				mobileConfig.setResponsePreLength(contents);
				contents = "";
			}
			else if (mobileConfig != null && "PreLength".equals(localName))  
			{  
				mobileConfig.setPreLength(contents);
				contents = "";
			}
			else if (mobileConfig != null && "EndLength".equals(localName))  
			{  
				mobileConfig.setEndLength(contents);
				contents = "";
			}
			else if (mobileConfig != null && "deviceType".equals(localName))  
			{  
				mobileConfig.setDeviceType(contents);
				contents = "";
			} 
			else if (mobileConfig != null && "mobile".equals(localName))  
			{  
				inMobile = false;
				mobileConfigs.add(mobileConfig);
			} 	
		}
		
		if (inVersion && "version".equals(localName))
		{
			inVersion = false;
		}
		
		if (inImmediate && "immediate".equals(localName))
		{
			// Applies to whichever config was matched last, even outside a mobile element, and is
			// skipped before any match.
			if (mobileConfig != null)
			{
				mobileConfig.setImmediate(contents);
			}
			contents = "";
			inImmediate = false;
		}
	}
}
