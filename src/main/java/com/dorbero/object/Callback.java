package com.dorbero.object;

/**
 * Success and failure hooks that take any number of untyped arguments.
 */
public interface Callback {
	
	public void handleSuccess(Object... params);
	
	public void handleFail(Object... params );

}
