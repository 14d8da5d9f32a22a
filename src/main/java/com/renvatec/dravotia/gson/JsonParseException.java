package com.renvatec.dravotia.gson;

/**
 * This exception is raised if there is a serious issue that occurs during parsing of a Json string.
 *
 * 如果在解析 Json 字符串期间出现严重问题，则会引发此异常。
 */
public class JsonParseException extends RuntimeException {
	/**
	 * Changing this value makes previously serialized instances of this exception fail to
	 * deserialize.
	 */
	static final long serialVersionUID = -4086729973971783390L;

	public JsonParseException(final String msg) {
		super(msg);
	}

	public JsonParseException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

	public JsonParseException(final Throwable cause) {
		super(cause);
	}
}
