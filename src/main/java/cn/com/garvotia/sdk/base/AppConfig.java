/*
 * Holds the app's configuration as read by Jackson from JSON whose keys are capitalised names such
 * as VersionNo or ThemeColor, each mapped onto a camelCase field by @JsonProperty. A key missing
 * from the JSON leaves its field null, and the getters and setters only read and write the fields,
 * so callers must handle nulls themselves. The action bar reads themeColor from the cached
 * instance to tint itself.
 */
package cn.com.garvotia.sdk.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Keys with no matching field are skipped rather than failing the parse; because no
 * serialVersionUID is declared, Java derives one from the class shape, so adding or removing a
 * field stops older serialized copies from loading.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AppConfig implements Serializable{

	/**
	 * Under Jackson's default case-sensitive matching, a JSON key spelled versionNo instead of
	 * VersionNo matches nothing and, with unknown keys ignored, is silently dropped.
	 */
	@JsonProperty("VersionNo")
	public String versionNo; //版本号
	@JsonProperty("UpdateUrl")
	public String updateUrl; //更新地址
	@JsonProperty("EosServiceUrl")
	public String eosServiceUrl;  //EOS服务地址
	@JsonProperty("AqsServiceUrl")
	public String aqsServiceUrl;//核心系统服务地址
	@JsonProperty("RegisterUrl")
	public String registerUrl;// 注册地址
	@JsonProperty("ResetLoginPWDUrl")
	public String resetLoginPWDUrl;// 找回登录密码地址
	@JsonProperty("ServiceMobile")
	public String serviceMobile;//客服电话
	@JsonProperty("AppName")
	public String appName;//应用名称
	@JsonProperty("CorpName")
	public String corpName;//公司名称
	/**
	 * Passed to Color.parseColor by the action bar, so it must be a string like #RRGGBB; anything
	 * else leaves the bar's default background.
	 */
	@JsonProperty("ThemeColor")
	public String themeColor;//主题色
	@JsonProperty("EffectColor")
	public String effectColor;
	@JsonProperty("LogoUrl")
	public String logoUrl;
	@JsonProperty("AboutLogoUrl")
	public String aboutLogoUrl;
	@JsonProperty("BugServiceUrl")
	public String bugServiceUrl;
	@JsonProperty("ServiceQQ")
	public String serviceQQ;
	
	
	
	
	public String getServiceQQ() {
		return serviceQQ;
	}
	public void setServiceQQ(String serviceQQ) {
		this.serviceQQ = serviceQQ;
	}
	public String getBugServiceUrl() {
		return bugServiceUrl;
	}
	public void setBugServiceUrl(String bugServiceUrl) {
		this.bugServiceUrl = bugServiceUrl;
	}
	public String getAboutLogoUrl() {
		return aboutLogoUrl;
	}
	public void setAboutLogoUrl(String aboutLogoUrl) {
		this.aboutLogoUrl = aboutLogoUrl;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getEffectColor() {
		return effectColor;
	}
	public void setEffectColor(String effectColor) {
		this.effectColor = effectColor;
	}




	public String getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public String getEosServiceUrl() {
		return eosServiceUrl;
	}
	public void setEosServiceUrl(String eosServiceUrl) {
		this.eosServiceUrl = eosServiceUrl;
	}
	public String getAqsServiceUrl() {
		return aqsServiceUrl;
	}
	public void setAqsServiceUrl(String aqsServiceUrl) {
		this.aqsServiceUrl = aqsServiceUrl;
	}
	public String getServiceMobile() {
		return serviceMobile;
	}
	public void setServiceMobile(String serviceMobile) {
		this.serviceMobile = serviceMobile;
	}
	public String getCorpName() {
		return corpName;
	}
	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}
	/**
	 * Returns the raw string; parsing it into a color is left to the caller.
	 */
	public String getThemeColor() {
		return themeColor;
	}
	public void setThemeColor(String themeColor) {
		this.themeColor = themeColor;
	}
	public String getRegisterUrl() {
		return registerUrl;
	}
	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}
	public String getResetLoginPWDUrl() {
		return resetLoginPWDUrl;
	}
	public void setResetLoginPWDUrl(String resetLoginPWDUrl) {
		this.resetLoginPWDUrl = resetLoginPWDUrl;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}




}
