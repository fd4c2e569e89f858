package com.selvilor.fitzap.listener;

/**
 * Callback reporting whether a state change succeeded, with the caller's tag passed back.
 */
public interface OnChangeStateListener {

	void onChangeState(boolean isSuccess, int changeState, Object objTag);

}
