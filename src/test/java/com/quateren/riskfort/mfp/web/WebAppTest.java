package com.quateren.riskfort.mfp.web;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// runs both servlets in embedded Jetty, joined by web.xml as a container does
public class WebAppTest {

    static Server server;
    static String base;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server( 0 );
        server.setHandler( new WebAppContext( "src/main/webapp", "/ctx" ) );
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ctx";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    static byte[] read( InputStream is ) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ( (len = is.read( buffer )) > 0 )
            baos.write( buffer, 0, len );
        is.close();
        return baos.toByteArray();
    }

    static byte[] fetch( String path, boolean post ) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL( base + path ).openConnection();
        if ( post ) {
            con.setRequestMethod( "POST" );
            con.setDoOutput( true );
            con.getOutputStream().close();
        }
        assertEquals( 200, con.getResponseCode() );
        return read( con.getInputStream() );
    }

    @Test
    public void markupLoadsTheScriptsInOrder() throws IOException {
        String code = new String( fetch( "/mfpcode", false ), "UTF-8" );
        assertTrue( code.contains( "var jsVer = \"1.1\";" ) );
        int json = code.indexOf( "src=\"/ctx/quateren_js/json.min.js\"" );
        int plugin = code.indexOf( "src=\"/ctx/quateren_js/plugin.min.js\"" );
        int mfp = code.indexOf( "src=\"/ctx/quateren_js/mfp.min.js\"" );
        assertTrue( json > code.lastIndexOf( "jsVer" ) && plugin > json && mfp > plugin );
        assertEquals( code, new String( fetch( "/mfpcode", true ), "UTF-8" ) );
    }

    @Test
    public void scriptsComeFromTheClasspathAndTheCache() throws IOException {
        for ( String name : new String[] { "json.min.js", "plugin.min.js", "mfp.min.js" } ) {
            byte[] js = read( JSServlet.class.getClassLoader().getResourceAsStream( "js/" + name ) );
            assertTrue( js.length > 0 );
            assertArrayEquals( js, fetch( "/quateren_js/" + name, false ) );
            // the second answer comes from the cache
            assertArrayEquals( js, fetch( "/quateren_js/" + name, false ) );
        }
        assertEquals( 0, fetch( "/quateren_js/unknown.js", false ).length );
    }
}
