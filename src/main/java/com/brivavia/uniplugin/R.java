package com.brivavia.uniplugin;

/**
 * @description 引入资源
 */
public final class R {

	private R() {}

	public static final class string {
		public static final int app_name = 0x7f0e0036;
		private string() {}
	}
}
