/*
 * Jackson 1 mapper that ignores unknown JSON properties during deserialization instead of throwing
 * an error.
 */
package jes.jackson.map;

import org.codehaus.jackson.map.DeserializationConfig;

/**
 * Jackson 1.9 ObjectMapper，反序列化时忽略未知属性
 */
public class ObjectMapper extends org.codehaus.jackson.map.ObjectMapper {

	public ObjectMapper() {
		super();
		configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
}
