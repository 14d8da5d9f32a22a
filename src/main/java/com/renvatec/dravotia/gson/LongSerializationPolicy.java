package com.renvatec.dravotia.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Each constant supplies its own serialize body, so any added constant must override it too.
 */
public enum LongSerializationPolicy {
  /**
   * This is the "default" serialization policy that will output a Long object as a JSON number.
   * Specifically, if created with {@code new Long(20)}, then the output of this policy will be
   * {@code 20}
   * <p>
   * 这是 "default" 序列化策略，它将输出 Long 对象作为 JSON 数字。
   * 具体来说，如果使用{@code new Long（20）}创建，则此策略的输出将为 {@code 20}
   */
  DEFAULT {
    @Override
    public JsonElement serialize(final Long value) {
      return new JsonPrimitive(value);
    }
  },

  /**
   * Serializes Long values as a quoted string. For example, if value is the output of {@code
   * 2148600247452L}, then the output of this policy will be {@code "2148600247452"}
   * <p>
   * 将 Long 值序列化为带引号的字符串。
   * <p>
   * 例如，如果value是{@code 2148600247452L}的输出，则此策略的输出为 {@code "2148600247452"}
   */
  STRING {
    @Override
    public JsonElement serialize(final Long value) {
      // A null Long becomes the string "null" here, since String.valueOf(Object) is the overload
      // chosen.
      return new JsonPrimitive(String.valueOf(value));
    }
  };

  /**
   * Serialize this value into a Json value.
   *
   * @param value the value
   * @return the serialized value
   */
  public abstract JsonElement serialize(Long value);
}
