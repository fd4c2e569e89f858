// Stand-in for the permission helper of the ViseBle library (com.vise.xsnow.permission), which no
// package registry serves: the callback of PermissionManager.request.
package com.vise.xsnow.permission;

public interface OnPermissionCallback {
    void onRequestAllow(String permission);

    void onRequestRefuse(String permission);

    /** Denied with "don't ask again". */
    void onRequestNoAsk(String permission);
}
