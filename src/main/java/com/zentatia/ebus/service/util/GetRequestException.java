/*
 * Checked exception that carries only a message, without a wrapped cause.
 */
package com.zentatia.ebus.service.util;

public class GetRequestException extends Exception{
	public GetRequestException(String errorMessage){
		super(errorMessage);
	}
}
