/*
 * Engine settings carried in InitBean.data.nativeConfig and passed to initEngine.
 */
package com.lorriria.driverlibrary.bean;

public class NativeConfig {
    public boolean showFPS;
    public int fpsLogTime;
    public boolean disableNativeRender;
    public boolean clearCache;
    public long loadingTimeout;
}
