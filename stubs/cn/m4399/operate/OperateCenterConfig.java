/*
 * Stand-in for the 4399 operate SDK's configuration (see OperateCenter), not the SDK: it keeps the game key;
 * the other settings change nothing in the stand-in.
 */
package cn.m4399.operate;

import android.content.Context;

public class OperateCenterConfig {
    public enum PopLogoStyle { POPLOGOSTYLE_ONE }

    public enum PopWinPosition { POS_LEFT }

    public String gameKey;

    public static class Builder {
        private final OperateCenterConfig config = new OperateCenterConfig();

        public Builder(Context context) {
        }

        public Builder setGameKey(String gameKey) {
            config.gameKey = gameKey;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            return this;
        }

        public Builder setSMEnable(boolean smEnable) {
            return this;
        }

        public OperateCenterConfig build() {
            return config;
        }
    }
}
