package com.qy.library.common.gson.stream;

/**
 * A structure, name, or value type in a JSON-encoded string.
 *
 */
public enum JsonToken {
  /**
   * END_DOCUMENT is the only constant without a begin/end partner.
   */
  BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
