/*
 * Callback contract reporting whether an image upload succeeded or failed with a description.
 */
package cn.com.garvotia.sdk.listener;

public interface TYUploadImageListener {
	public void onUploadImageSuccess();
	public void onUploadImageFailure(String errorDescription);  //errorDescription是指错误信息 便于日志定位
}
