/*
 * Builds the list of Bluetooth configuration beans for the running phone model.
 * getCurrentModelList first tries a serialized copy cached by ConfigUtils. If there is none,
 * getBtConfig parses every XML file in the "btConfig" assets folder through parseConfigFile. The
 * result is then narrowed to exact Build.MODEL matches and cached when non-empty. Parse and I/O
 * errors are printed and swallowed, so a bad file only yields fewer entries and never an
 * exception.
 */
package com.cylalix.bluetooth.manage.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.manage.util.IOUtils;
import com.cylalix.bluetooth.util.ConfigUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {

	public final static String TAG="XmlUtil";
	private static String configDirName = "btConfig";

	/**
	 * Gives an empty list when the folder is missing or empty. Its catch handles only the failure
	 * of list(), since each file's own errors are caught inside parseConfigFile.
	 */
	public static List<BtConfigBean> getBtConfig(Context context) {
		Log.d(TAG, "开始解析btConfig");
		ArrayList<BtConfigBean> configList = new ArrayList<BtConfigBean>();
		try {
			String[] configFiles = context.getAssets()
					.list(configDirName);
			if (null != configFiles && configFiles.length > 0) {
				for (int i = 0; i < configFiles.length; i++) {
					Log.d(TAG, "加载文件:" + configFiles[i]);
					// Asset paths are relative to the assets root, e.g. "btConfig/a.xml".
					parseConfigFile(context, configList, configDirName
							+ "/" + configFiles[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return configList;
	}

	/**
	 * 解析assets指定文件
	 * @param ctx 上下文
	 * @param list 数据列表
	 * @param path 指定文件路径
	 */
	private static void parseConfigFile(Context ctx,
			ArrayList<BtConfigBean> list, String path) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();

			Document doc = builder.parse(IOUtils.getAssetsFileInputStream(
					ctx.getAssets(), path));
			Element element = doc.getDocumentElement();
			NodeList list2 = element.getChildNodes();
			for (int i = 0; i < list2.getLength(); i++) {
				Node node = list2.item(i);
				String nodeName = node.getNodeName();
				// Only direct children of the root element are checked, and whitespace between
				// them comes back as "#text" nodes that fail this test.
				if (null != nodeName && nodeName.equals("mobile")) {
					NodeList childNodes = node.getChildNodes();
					NamedNodeMap attributes = node.getAttributes();
					Node modelNode = attributes.getNamedItem("model");
					// The model attribute is matched ignoring case here, but getCurrentModelList
					// later keeps only exact-case matches.
					if (null != modelNode && modelNode.getNodeValue().equalsIgnoreCase(Build.MODEL)) { // 判断型号
						BtConfigBean config = new BtConfigBean();
						// Stores the attribute as written in the file, not Build.MODEL.
						config.setModel(modelNode.getNodeValue());
						// Child elements with other names are ignored, and a repeated name
						// overwrites the earlier value.
						for (int j = 0; j < childNodes.getLength(); j++) {
							Node childNode = childNodes.item(j);
							String cName = childNode.getNodeName();
							if (!cName.equals("#text")) {
								if (cName.equals("deviceType")) {
									String deviceType = getNodeText(childNode);
									config.setDeviceType(deviceType);
								} else if (cName.equals("factory")) {
									String factory2 = getNodeText(childNode);
									config.setFactory(factory2);
								} else if (cName.equals("connType")) {
									String connType = getNodeText(childNode);
									config.setConnType(connType);
								}
							}
						}
						// One bean is added per matching mobile element, so two elements for the
						// same model give two beans.
						list.add(config);
					}
				}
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
	 * 获取节点文本
	 * @param textNode 节点
	 * @return 去掉空格的节点文本，没有文本时为null
	 */
	private static String getNodeText(Node textNode) {
		// Returns the first "#text" child with only space characters removed; tabs and newlines
		// stay. For example, "<factory> A B </factory>" gives "AB". An element with no text child,
		// or only CDATA, gives null.
		NodeList childTextNode = textNode.getChildNodes();
		if (null != childTextNode) {
			for (int i = 0; i < childTextNode.getLength(); i++) {
				Node mNode = childTextNode.item(i);
				if ("#text".equals(mNode.getNodeName())) {
					String content = mNode.getNodeValue().replace(" ", "");
					return content;
				}
			}
		}
		return null;
	}

	public static List<BtConfigBean> getCurrentModelList(Context ctx){
		// Cached data takes priority, so asset edits are not seen while a cache file exists.
		Object readConfig = ConfigUtils.readConfig(ctx, ConfigUtils.MOBILECONFIGS);
		if(null != readConfig){
			// Unchecked cast; a cached object of another type only fails when its elements are
			// used.
			List<BtConfigBean> result = (List<BtConfigBean>) readConfig;
			Log.d(TAG, "已从本地库读取参数配置列表");
			return  result;
		}else{
			Log.d(TAG, "从sdk配置文件加载配置参数列表");
			List<BtConfigBean> configList = getBtConfig(ctx);
			List<BtConfigBean> list = new ArrayList<BtConfigBean>();
			for (int i = 0; i < configList.size(); i++) {
				BtConfigBean btConfigBean = configList.get(i);
				// Case-sensitive, so beans kept only by the case-insensitive match in
				// parseConfigFile are dropped here.
				if (Build.MODEL.equals(btConfigBean.getModel())) { //判断是否为当前设备
					list.add(btConfigBean);
				}
			}
			// With no match nothing is cached, so every call parses the assets again.
			if(list.size()>0 && ConfigUtils.isCheckedDir(ctx)){
				ConfigUtils.cacheConfig(ctx, list, ConfigUtils.MOBILECONFIGS);
			} 
			return list;
		}
	}
}
