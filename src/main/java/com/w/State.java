/*
 * Pending app-wall action row with the same fields as AdState.
 */
package com.w;

import com.bd.b.AdState;

/**
 * 应用墙待上报的状态，与推送广告的 AdState 相同
 */
public class State extends AdState {

	public State(int id, String gid, String action) {
		super(id, gid, action);
	}
}
