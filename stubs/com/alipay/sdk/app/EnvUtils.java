package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's environment switch (outside code): this build has no sandbox
 * environment, so the production gateway is used.
 */
public class EnvUtils {
    public static boolean isSandBox() {
        // Always false in this stub, while Alipay's isSandBox reports whether EnvUtils.setEnv
        // chose the sandbox.
        return false;
    }
}
