package com.game.dy.support;

/**
 * The defaults mark a failed request: code 400 until a send method sets the server's status.
 */
public class DYHttpResponse {

	byte[] data;
	int code = 400;
	String errorMsg = "";

	public int code() {
		return code;
	}

	public byte[] data() {

		return data;
	}

	public String errorMsg() {
		return errorMsg;
	}
}
