// Stand-in for the chat SDK's checked exception: thrown by the in-memory chat stand-in when a
// call cannot be served (no user logged in, bad argument).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
