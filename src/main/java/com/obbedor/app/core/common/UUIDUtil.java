/*
 * Returns a new random UUID as a lowercase 36-character string.
 */
package com.obbedor.app.core.common;

import java.util.UUID;

/**
 * UUIDUtil. 统一UUID生成方法。
 */
public class UUIDUtil {
 
	public String genUUID(){
		return UUID.randomUUID().toString().toLowerCase();
	}
 
}
