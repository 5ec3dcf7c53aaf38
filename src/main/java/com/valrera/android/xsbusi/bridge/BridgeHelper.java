package com.valrera.android.xsbusi.bridge;

/**
 * Holds the game's receiver of the SDK's callbacks; the game hands it in.
 */
public class BridgeHelper {

    public interface Bridge {
        void XSSdkCallback(String type, String json);
    }

    private static Bridge bridge;

    public static Bridge getBridge() {
        return bridge;
    }

    /**
     * Call this before any SDK callback fires. The last bridge set replaces the earlier one.
     */
    public static void setBridge(Bridge gameBridge) {
        bridge = gameBridge;
    }
}
