package com.lorriria.driverlibrary.bean;

/**
 * 初始化配置：游戏地址 url，预加载方式 data.configUrl（mode 为 zip 时先下载 zip），引擎参数 data.nativeConfig。
 */
public class InitBean {
    public String url;
    public Data data;

    public static class Data {
        public ConfigUrl configUrl;
        public NativeConfig nativeConfig;
    }

    public static class ConfigUrl {
        public String mode;
        public String zip;
    }
}
