package com.valrera.android.xsbusi.gamemodule;

/**
 * A withdrawal's result for the game; refresh asks for the withdraw config to be reloaded first.
 */
public class WithdrawResult {
    public int code;
    public String msg;
    public boolean refresh;
    public String withAm;

    public WithdrawResult(int code, String msg, boolean refresh) {
        // Leaves withAm null, so readers of withAm must allow for null.
        this(code, msg, refresh, null);
    }

    public WithdrawResult(int code, String msg, boolean refresh, String withAm) {
        this.code = code;
        this.msg = msg;
        this.refresh = refresh;
        this.withAm = withAm;
    }
}
