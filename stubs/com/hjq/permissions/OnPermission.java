// Small replacement for XXPermissions' OnPermission (com.hjq.permissions), because no registry this
// project can reach serves the library. Written from the app's callers.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Called with the permissions that are held; all is true when every requested one is held. */
    void hasPermission(List<String> granted, boolean all);

    /** Called with the permissions that are not held; quick is true when one of them can no longer be asked for. */
    void noPermission(List<String> denied, boolean quick);
}
