/*
 * Starts the webapp from src/main/webapp in an embedded Jetty server once per class. It then
 * checks over HTTP that /mfpcode gives the same markup for GET and POST, with its three script
 * tags in order. It also checks that each script is served with the same text as its classpath
 * copy. Every fetch builds its URL from base, so start must run first.
 */
package com.quateren.riskfort.mfp.web;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// both servlets in embedded Jetty, joined by web.xml as a container does
public class WebAppTest {

    static Server server;
    static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 binds any free port, and the real port is read from the first connector only
        // after start.
        server = new Server( 0 );
        server.setHandler( new WebAppContext( "src/main/webapp", "/ctx" ) );
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ctx";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static String read( InputStream is ) {
        // The \\A delimiter matches only at the start of input, so next returns the whole stream
        // as one token; an empty stream yields the empty string.
        Scanner sc = new Scanner( is, "UTF-8" ).useDelimiter( "\\A" );
        return sc.hasNext() ? sc.next() : "";
    }

    static String fetch( String path, String method ) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL( base + path ).openConnection();
        con.setRequestMethod( method );
        return read( con.getInputStream() );
    }

    @Test
    public void markupLoadsTheScriptsInOrder() throws IOException {
        String code = fetch( "/mfpcode", "GET" );
        int json = code.indexOf( "src=\"/ctx/quateren_js/json.min.js\"" );
        int plugin = code.indexOf( "src=\"/ctx/quateren_js/plugin.min.js\"" );
        int mfp = code.indexOf( "src=\"/ctx/quateren_js/mfp.min.js\"" );
        // A missing tag gives -1 and fails the check, and json must also come after the last jsVer
        // declaration.
        assertTrue( json > code.lastIndexOf( "var jsVer" ) && plugin > json && mfp > plugin );
        assertEquals( code, fetch( "/mfpcode", "POST" ) );
    }

    @Test
    public void scriptsComeFromTheClasspathAndTheCache() throws IOException {
        for ( String name : new String[] { "json.min.js", "plugin.min.js", "mfp.min.js" } ) {
            String js = read( getClass().getResourceAsStream( "/js/" + name ) );
            assertFalse( js.isEmpty() );
            assertEquals( js, fetch( "/quateren_js/" + name, "GET" ) );
            // the second answer comes from the cache
            assertEquals( js, fetch( "/quateren_js/" + name, "GET" ) );
        }
        // The unknown name must still answer with an empty body, because getInputStream throws on
        // an error status.
        assertEquals( "", fetch( "/quateren_js/unknown.js", "GET" ) );
    }
}
