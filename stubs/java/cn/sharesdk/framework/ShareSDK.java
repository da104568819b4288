// Stand-in for the social sharing service's entry point: keeps each platform's settings and one
// Platform object per name; nothing goes out.
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, HashMap<String, Object>> DEV_INFOS = new HashMap<String, HashMap<String, Object>>();
	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/** 记下平台的配置 */
	public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
		DEV_INFOS.put(name, new HashMap<String, Object>(devInfo));
	}

	/** 按名字取平台 */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			platform = new Platform(name, DEV_INFOS.get(name));
			PLATFORMS.put(name, platform);
		}
		return platform;
	}
}
