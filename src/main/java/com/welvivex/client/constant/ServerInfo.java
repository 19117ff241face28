/*
 * Host name and port of the server the client connects to.
 */
package com.welvivex.client.constant;

public class ServerInfo {

	public static final String APN_SERVER = "www.edu-client.example";
	
	/** 服务器端口号*/
	public static final int APN_PORT = 5222;
}
