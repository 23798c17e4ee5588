/*
 * Checked exception signalling that the network is disabled, with an optional message.
 */
package com.zaldara.cim.client;

public class NetWorkDisableException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public NetWorkDisableException(){
		super();
	}
	
	public NetWorkDisableException(String msg){
		super(msg);
	}
}
