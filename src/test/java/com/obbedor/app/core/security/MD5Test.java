/*
 * Checks that MD5.md5 returns the digest of "abc" as 32 lowercase hex characters.
 */
package com.obbedor.app.core.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

	@Test
	public void lowercaseHexDigest() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
	}
}
