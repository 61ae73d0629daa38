package com.dorbero.retrofit.entities;

/**
 * Holds a single response string that is read and written through getMsg and setMsg.
 */
public class ResponseMessage {

	private String Response;

	public String getMsg() {
		return Response;
	}

	public void setMsg(String Response) {
		this.Response = Response;
	}

}
