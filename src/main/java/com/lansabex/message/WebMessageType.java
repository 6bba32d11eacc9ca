/*
 * Represents a message type as a non-empty string tag with three shared constants; instances with
 * the same tag are equal and hash alike, so new WebMessageType("h5") equals H5.
 */
package com.lansabex.message;

import com.lansabex.message.exception.WebMessageTypeException;

/**
 * web message type for web
 */
public class WebMessageType {
	
	public static final WebMessageType UNKNOWN = new WebMessageType("unknow");
	public static final WebMessageType NATIVE = new WebMessageType("native");
	public static final WebMessageType H5 = new WebMessageType("h5");

	private String type;
	
	public WebMessageType(String type) {
		// Rejecting null or "" keeps type non-null, so hashCode and equals cannot fail on it.
		if(StringUtils.isEmpty(type))
			throw new WebMessageTypeException("webmessage type must be not null");
		
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Hashing the tag keeps hashCode consistent with the tag-based equals below.
		return type.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WebMessageType))
			return false;
		WebMessageType other = (WebMessageType) obj;
		if(type.equals(other.getType()))
			return true;
		
		return super.equals(obj);
	}
	
	@Override
	public String toString() {
		return type;
	}
}
