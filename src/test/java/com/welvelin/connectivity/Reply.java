/*
 * Turns a DaoUtil callback into a value a test can wait for. Either callback sets done, await()
 * waits on it through AppTestBase.waitUntil, and get() then returns the value or fails the test
 * with the error message.
 */
package com.welvelin.connectivity;

import com.welvelin.AppTestBase;

import java.util.concurrent.Callable;

/** A DaoUtil listener that keeps what it is told; get() runs the main looper until it is told. */
public class Reply<T> extends DaoUtil.OnConnectionResponseListener<T> {

	public T value;
	public String error;
	public boolean failed;
	private boolean done;

	@Override
	public void onConnectionResponseSuccess(T response) {
		value = response;
		done = true;
	}

	@Override
	public void onConnectionResponseError(String errorMessage) {
		error = errorMessage;
		failed = true;
		done = true;
	}

	/**
	 * Returns this, so a case that expects an error can read failed and error where get() would
	 * throw.
	 */
	public Reply<T> await() {
		AppTestBase.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done;
			}
		});
		return this;
	}

	public T get() {
		await();
		if (failed) {
			throw new AssertionError("error reply: " + error);
		}
		return value;
	}
}
