/*
 * Runs HttpUtils.get and post against a local JDK HttpServer that records each request's raw query
 * and body and answers 200 on /ok and 404 elsewhere, always with a UTF-8 body holding a non-ASCII
 * letter. The tests check query and form encoding, body decoding, and that non-200 replies and
 * refused connections yield null.
 */
package com.galvemex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class HttpUtilsTest
{
	private HttpServer m_server;
	private String m_base;
	private String m_query;
	private String m_body;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, read back into m_base after start.
		m_server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		m_server.createContext( "/", exchange -> {
			m_query = exchange.getRequestURI().getRawQuery();
			m_body = new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
			byte[] reply = "réponse".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( exchange.getRequestURI().getPath().equals( "/ok" ) ? 200 : 404, reply.length );
			exchange.getResponseBody().write( reply );
			exchange.close();
		} );
		m_server.start();
		m_base = "http://127.0.0.1:" + m_server.getAddress().getPort();
	}

	@After
	public void stopServer()
	{
		m_server.stop( 0 );
	}

	@Test
	public void getAppendsMapAsQueryAndReturnsBodyOn200()
	{
		Map<String, String> args = new LinkedHashMap<String, String>();
		args.put( "a", "1" );
		args.put( "b", "2" );
		assertEquals( "réponse", HttpUtils.get( m_base + "/ok", args ) );
		// LinkedHashMap keeps insertion order, so the expected query is exactly a=1&b=2.
		assertEquals( "a=1&b=2", m_query );

		// With a null map the URL's own query is sent unchanged.
		assertEquals( "réponse", HttpUtils.get( m_base + "/ok?x=y", null ) );
		assertEquals( "x=y", m_query );
	}

	@Test
	public void postSendsUtf8FormAndReturnsBodyOn200()
	{
		assertEquals( "réponse", HttpUtils.post( m_base + "/ok", Collections.singletonMap( "name", "é" ) ) );
		// é goes out percent-encoded as its two UTF-8 bytes, C3 then A9.
		assertEquals( "name=%C3%A9", m_body );
	}

	@Test
	public void otherStatusOrRefusedConnectionGivesNull()
	{
		Map<String, String> args = Collections.singletonMap( "a", "1" );
		assertNull( HttpUtils.get( m_base + "/missing", args ) );
		assertNull( HttpUtils.post( m_base + "/missing", args ) );

		// Once the server is stopped the connection is refused, and both calls must still return
		// null rather than throw.
		m_server.stop( 0 );
		assertNull( HttpUtils.get( m_base + "/ok", args ) );
		assertNull( HttpUtils.post( m_base + "/ok", args ) );
	}
}
