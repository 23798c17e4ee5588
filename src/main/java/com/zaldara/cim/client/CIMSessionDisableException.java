/*
 * Checked exception signalling a disabled CIM session, with an optional detail message.
 */
package com.zaldara.cim.client;

public class CIMSessionDisableException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public CIMSessionDisableException(){
		super();
	}
	
	public CIMSessionDisableException(String msg){
		super(msg);
	}
}
