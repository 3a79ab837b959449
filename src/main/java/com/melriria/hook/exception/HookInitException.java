/*
 * Checked exception that Init throws when the app id is blank.
 */
package com.melriria.hook.exception;

public class HookInitException extends Exception {

	private static final long serialVersionUID = 1L;

	
	public HookInitException(){
		super();
	}
	
	public HookInitException(String message){
		super(message);
	}
}
