package com.pelvibex.lm.api;

/**
 * Description: IProducts interface consists of the products using the License Manager
 *
 */

public interface IProducts {
	/**
	 * Product IDs. Each constant must keep its own distinct value.
	 */
	public static final int PELVIBEX_MQ_8_X = 7;
	public static final int PELVIBEX_ENTERPRISE_SERVER_4_X = 8;
	public static final int PELVIBEX_PEER_SERVER_4_X = 9;
	public static final int PELVIBEX_TOOLS_4_X = 10;
	public static final int PELVIBEX_STUDIO_2_X = 11;
}
