/*
 * Reads SDK entries from the assets file config.xml and turns them into MobileConfig lists.
 * getSDKConfig parses each sdk element into an SdkBean; getMobileConfigs loads each bean's config
 * class by name, calls its getAllConfigInfo through ReflectUtils, and copies each returned item
 * into a MobileConfig; addDefaultConfig appends a bare entry per default SDK.
 * getDefaultDeviceConfig and getCurrentDeviceConfig then pick one entry from such a list, by the
 * default flag or by device type.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.model.SdkBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {
	public static final String TAG = "XmlUtil";
	private static String configFileName = "config.xml";

	/**
	 * 解析assets下配置文件里的SDK，放到集合里去
	 */
	public static List<SdkBean> getSDKConfig(Context context) {
		Log.d(TAG, "开始解析sdkConfig.xml");
		List<SdkBean> list_sdkBeans = new ArrayList<SdkBean>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 通过构造工厂模式实例化出来一个builder对象
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream inputStream = IOUtils.getAssetsFileInputStream(context.getAssets(), configFileName);
			// Caught parse, configuration or I/O failures only print a trace, so the caller then
			// gets an empty list.
			Document doc = db.parse(inputStream);
			Element element = doc.getDocumentElement();
			// Only direct children of the root are scanned; deeper sdk elements are ignored.
			NodeList nodelist = element.getChildNodes();
			// 遍历完整的根文档元素
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				String nodeName = node.getNodeName();
				if (nodeName != null && nodeName.equals("sdk")) {
					NodeList sdknodeList = node.getChildNodes();
					SdkBean bean = new SdkBean();
					for (int j = 0; j < sdknodeList.getLength(); j++) {
						Node cnode = sdknodeList.item(j);
						String childName = cnode.getNodeName();
						if (childName.equals("#text")) {
							continue;
						} else if (childName.equals("package")) {
							bean.setPackName(getNodeText(cnode));
						} else if (childName.equals("defaultSDK")) {
							// The mere presence of a defaultSDK element sets the flag; its text is
							// never read.
							bean.setDefaultSDK(true);
						} else if (childName.equals("target")) {
							bean.setTarget(getNodeText(cnode));
						} else if (childName.equals("config")) {
							bean.setConfig(getNodeText(cnode));
						} else if (childName.equals("mobileConfig")) {
							bean.setMobileConfig(getNodeText(cnode));
						}
					}
					// A bean is added for every sdk element, even one missing the expected
					// children.
					list_sdkBeans.add(bean);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "总共有:" + list_sdkBeans.size() + "个SDK");
		return list_sdkBeans;
	}

	/**
	 * Returns the first text child with all space characters removed (tabs and newlines are kept),
	 * or null when the element has no text child, as with an empty target element.
	 */
	private static String getNodeText(Node node) {
		NodeList listchild = node.getChildNodes();
		if (listchild != null) {
			for (int pi = 0; pi < listchild.getLength(); pi++) {
				Node childnode = listchild.item(pi);
				if ("#text".equals(childnode.getNodeName())) {
					return childnode.getNodeValue().replace(" ", "");
				}
			}
		}
		return null;
	}

	public static List<MobileConfig> getMobileConfigs(Context context, List<SdkBean> list_sdkBeans) {
		List<MobileConfig> list_mobileConfigs = new ArrayList<MobileConfig>();
		for (int i = 0; i < list_sdkBeans.size(); i++) {
			SdkBean sdkBean = list_sdkBeans.get(i);
			try {
				// An unknown class name throws ClassNotFoundException, caught below, so that SDK
				// is skipped and the loop goes on.
				Class<?> mConfigClass = Class.forName(sdkBean.getConfig());
				Object response_3675 = ReflectUtils.callMethod("getAllConfigInfo", mConfigClass, new Object[] {
						0, context }, int.class, Context.class);
				Object response_14700 = ReflectUtils.callMethod("getAllConfigInfo", mConfigClass, new Object[] {
						3, context }, int.class, Context.class);

				if (response_3675 == null && response_14700 == null) {
					continue;
				}

				// 优先使用14700参数
				if (response_14700 != null) {
					List<?> list_response = (List<?>) response_14700;
					if (list_response.size() > 0) {
						Log.d(TAG, "发现14700参数");
						addMobileConfigs(list_mobileConfigs, list_response, sdkBean, mConfigClass, 3);
						continue;
					}
				}

				if (response_3675 != null) {
					List<?> list_response = (List<?>) response_3675;
					if (list_response.size() > 0) {
						Log.d(TAG, "发现3675参数");
						addMobileConfigs(list_mobileConfigs, list_response, sdkBean, mConfigClass, 0);
						continue;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return list_mobileConfigs;
	}

	private static void addMobileConfigs(List<MobileConfig> list_mobileConfigs, List<?> list_response, SdkBean sdkBean,
			Class<?> mConfigClass, int frequency) {
		for (int i = 0; i < list_response.size(); i++) {
			Object obj = list_response.get(i);
			MobileConfig m = new MobileConfig();
			// The setters below run after this copy, so their values win over same-named copied
			// ones.
			BeanUtil.copyProperties(m, obj);
			m.setTargetClass(sdkBean.getTarget());
			m.setConfigClass(mConfigClass.getName());
			m.setDefaultSDK(sdkBean.isDefaultSDK());
			m.setMobileConfigClass(sdkBean.getMobileConfig());
			// The argument passed to getAllConfigInfo (3 or 0) is stored as the baudrate.
			m.setBaudrate(frequency);
			list_mobileConfigs.add(m);
		}
	}

	/**
	 * 新增默认配置
	 */
	public static List<MobileConfig> addDefaultConfig(Context context, List<SdkBean> sdkBeans,
			List<MobileConfig> configs) {

		if (configs == null) {
			return null;
		}
		for (int i = 0; i < sdkBeans.size(); i++) {
			SdkBean bean = sdkBeans.get(i);

			if (bean.isDefaultSDK()) {
				// Unlike addMobileConfigs, only SDK-level class names and the default flag are set
				// here.
				MobileConfig config = new MobileConfig();
				config.setTargetClass(bean.getTarget());
				config.setConfigClass(bean.getConfig());
				config.setDefaultSDK(bean.isDefaultSDK());
				config.setMobileConfigClass(bean.getMobileConfig());

				configs.add(config);
			}
		}
		return configs;
	}

	public static MobileConfig getDefaultDeviceConfig(List<MobileConfig> configs, String deviceType) {

		if (configs == null) {
			return null;
		}

		for (int i = 0; i < configs.size(); i++) {
			MobileConfig mobileConfig = configs.get(i);
			// The first flagged entry wins, which may come from addMobileConfigs when its SdkBean
			// was marked default.
			if (mobileConfig.isDefaultSDK()) {

				// The chosen entry is changed in place, so the list keeps it with these device
				// fields and every tuning field set to "n".
				mobileConfig.deviceType = deviceType;
				mobileConfig.factory = Build.MANUFACTURER;
				mobileConfig.model = Build.MODEL;

				mobileConfig.MinAmplitude = "n";
				mobileConfig.PCMBuffer = "n";
				mobileConfig.SampleRate = "n";
				mobileConfig.ResponseDelayFir = "n";
				mobileConfig.Timeout = "n";
				mobileConfig.PlayDelay = "n";
				mobileConfig.InitTrackArgs = "n";
				mobileConfig._support_3675_only = "n";
				mobileConfig.MaxAmplitude = "n";
				mobileConfig.ResponseDelay = "n";
				mobileConfig.ResponsePreLength = "n";
				mobileConfig.PreLength = "n";
				mobileConfig.EndLength = "n";
				mobileConfig.immediate = "n";

				return mobileConfig;
			}
		}
		return null;
	}

	/**
	 * 根据设备类型获取MobileConfig信息
	 * 
	 * @param deviceType
	 */
	public static MobileConfig getCurrentDeviceConfig(List<MobileConfig> configs, String deviceType) {

		if (configs == null) {
			return null;
		}

		for (int i = 0; i < configs.size(); i++) {
			MobileConfig mobileConfig = configs.get(i);
			// Matches the first entry whose device type equals deviceType exactly; entries with no
			// type are skipped.
			if (mobileConfig.getDeviceType() != null && mobileConfig.getDeviceType().equals(deviceType)) {
				return mobileConfig;
			}
		}

		return null;
	}

}
