/*
 * Checked exception raised for a write attempted on a closed session, carrying an optional
 * message.
 */
package com.zaldara.cim.client;

import java.io.Serializable;

public class WriteToClosedSessionException extends Exception implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public WriteToClosedSessionException(){
		super();
	}
	
	public WriteToClosedSessionException(String msg){
		super(msg);
	}
}
