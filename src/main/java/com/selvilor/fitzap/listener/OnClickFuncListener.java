/*
 * Callback that hands over the FuncDesc entry a user clicked.
 */
package com.selvilor.fitzap.listener;

import com.selvilor.fitzap.model.FuncDesc;

public interface OnClickFuncListener {

	void onClickFunc(FuncDesc funcDesc);

}
