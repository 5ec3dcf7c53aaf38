/*
 * Reports a patch action as a PATCH_ACTION event through XSSdk, using one shared instance.
 */
package com.valrera.android.xsbusi.patch;

import com.valrera.android.xsbusi.XSSdk;

public class PatchHelper {

    private static final PatchHelper instance = new PatchHelper();

    public static PatchHelper getInstance() {
        return instance;
    }

    public void onPatchAction(String action) {
        XSSdk.onEvent("PATCH_ACTION", action);
    }
}
