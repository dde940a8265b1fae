/*
 * Callback that receives the reward amount after an app-wall app is installed.
 */
package com.w;

/**
 * 安装应用墙里的应用后回调奖励
 */
public interface AdInterfaces {

	public void success(float earingMoney);
}
