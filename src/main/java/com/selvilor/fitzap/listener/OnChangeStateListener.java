package com.selvilor.fitzap.listener;

/**
 * Callback asking for the state at a position to change, with the caller's tag passed back.
 */
public interface OnChangeStateListener {

	void onChangeState(boolean isEnable, int position, Object objTag);

}
