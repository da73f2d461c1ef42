/*
 * Checks the strings the URL builders return. GET builders give a "?"-prefixed query, POST
 * builders give a JSON object and an empty string when there are no fields. getQQLoginParams adds
 * a random echo and an MD5 signature over it.
 */
package cn.obsabex.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

/** The request parameters the builders make: a query for GET, a JSON body for POST, QQ's signature. */
public class URLTest {

	@Test
	public void getGivesAQueryAndPostAJsonBody() {
		// Parameter order is not fixed, so the pairs are compared as a set. The -1 limit keeps
		// trailing empty pieces, so a stray "&" would fail.
		String query = URL.getClassStatusParams("c1", "u1");
		assertTrue(query.startsWith("?"));
		assertEquals(new HashSet<String>(Arrays.asList("userId=u1", "classUuid=c1")),
				new HashSet<String>(Arrays.asList(query.substring(1).split("&", -1))));

		JsonObject body = JsonParser.parseString(URL.getRegisterParams(1, "13800000000", "pw", "addr")).getAsJsonObject();
		// yourself must be a JSON number, not the string "1".
		assertTrue(body.get("yourself").getAsJsonPrimitive().isNumber());
		assertEquals(1, body.get("yourself").getAsInt());
		assertEquals("13800000000", body.get("phone").getAsString());
		assertEquals("pw", body.get("password").getAsString());
		assertEquals("addr", body.get("address").getAsString());
		// A size of 4 rules out any extra field.
		assertEquals(4, body.size());

		// no fields: an empty body rather than "{}"
		assertEquals("", URL.getLogOffParams());
	}

	@Test
	public void qqLoginIsSignedOverOpenIdTokenAndAFreshEcho() throws Exception {
		JsonObject a = JsonParser.parseString(URL.getQQLoginParams("open1", "tok1", "nick", "1", "2", "android", "dev"))
				.getAsJsonObject();
		String echo = a.get("echoString").getAsString();
		// The echo is 32 lowercase hex characters.
		assertTrue(echo.matches("[0-9a-f]{32}"));
		assertEquals("tok1", a.get("token").getAsString());
		// The signature is the lowercase hex MD5 of openId, token and echo joined with no
		// separator. %032x restores the leading zeros that BigInteger drops.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("open1tok1" + echo).getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), a.get("signature").getAsString());

		// A second call with the same arguments must produce a different echo, so the signature
		// changes as well.
		JsonObject b = JsonParser.parseString(URL.getQQLoginParams("open1", "tok1", "nick", "1", "2", "android", "dev"))
				.getAsJsonObject();
		assertNotEquals(echo, b.get("echoString").getAsString());
	}
}
