package com.lorriria.hsjx.reyun;

/**
 * 打点SDK：MainActivity 只声明，尚未调用。
 */
public class ReyunNewUtil {
}
