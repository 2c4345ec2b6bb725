/*
 * Callback contract for card reading: success, failure with a message, or a POS that has no
 * keyboard.
 */
package cn.com.garvotia.sdk.listener;

public interface TYPosPayCardListener {

	public void onSwingCardSuccess();  //刷卡成功(MSR)或者插卡成功(IC)

	public void onSwingCardFailure(String errorDescription);   //失败回调 参数是错误信息
	
	public void onNoKeyboard();   //POS无键盘报错
}
