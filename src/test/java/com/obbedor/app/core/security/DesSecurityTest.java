package com.obbedor.app.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The saved password and deadline: encrypted with a login name or password as key, read back
 * with the same key.
 */
public class DesSecurityTest {

	@Test
	public void roundTripWithTheSameKey() throws Exception {
		String loginName = "13800000000";
		String cipher = new DesSecurity(loginName).encrypt("2030-12-31");
		// The year of the plain text does not appear in the cipher text.
		assertFalse(cipher.contains("2030"));
		assertEquals("2030-12-31", new DesSecurity(loginName).decrypt(cipher, "UTF-8"));

		String password = "密码 pass!";
		String saved = new DesSecurity(password).encrypt(password);
		assertEquals(password, new DesSecurity(password).decrypt(saved, "UTF-8"));

		String other;
		// A wrong key may throw or give other text; either way the plain text must not come back.
		try {
			other = new DesSecurity("someone else").decrypt(cipher, "UTF-8");
		} catch (Exception e) {
			other = null;
		}
		assertFalse("2030-12-31".equals(other));
	}
}
