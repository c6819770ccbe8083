/*
 * Builds the init-config address from the init_url string resource and requests it through
 * BaseHttp.
 */
package com.lorriria.hsjx.http;

import com.lorriria.driverlibrary.util.SPUtil;
import com.lorriria.hsjx.R;

/**
 * 请求初始化配置；服务器地址为字符串资源 init_url。
 */
public class InitHttp {
    public static void queryInitUrl(String sysLanguage, String userLanguage, BaseHttp.RequestCallback callback) {
        // SPUtil.getInstance must have run first, since getContext reads its stored instance.
        String baseUrl = SPUtil.getContext().getString(R.string.init_url);
        // The two language codes are joined without a separator; for example, "en" and "" give
        // base + "/init/en".
        BaseHttp.get(baseUrl + "/init/" + sysLanguage + userLanguage, callback);
    }
}
