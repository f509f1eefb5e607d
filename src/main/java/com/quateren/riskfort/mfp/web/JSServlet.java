/*
 * Serves script files from the class path under js/, keyed by the last segment of the request URI,
 * and keeps their bytes in an in-memory table up to a byte budget set by init. A request first
 * checks the table. On a miss it streams the resource to the response, copying it into a
 * size-limited buffer while room remains, and then adds that copy to the table under the servlet's
 * lock. Entries are never removed, so cacheSize only grows.
 */
package com.quateren.riskfort.mfp.web;

import com.quateren.utils.OutputStreamDemux;
import com.quateren.utils.SizeLimitedByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSServlet extends HttpServlet {

    static final String CACHE_SIZE_PARAM = "CacheSize";
    static final int DEF_CACHE_SIZE = 50;

    // cache values, maximum cache size in bytes, current size of cache in bytes
    Hashtable jsCache = new Hashtable();
    int  maxCacheSize = 0;
    int  cacheSize = 0;

    /**
     * Tries the relative name first and then the one with a leading slash, and returns null if
     * neither is found, which doGet treats as a missing script.
     */
    InputStream getJSContents( String jsFileName ) {
        InputStream is = JSServlet.class.getClassLoader().getResourceAsStream("js/"+jsFileName);
		if ( is == null )
            is = JSServlet.class.getClassLoader().getResourceAsStream("/js/"+jsFileName);
        return is;
    }

    public JSServlet() {
    }

    public void init( ServletConfig config ) throws ServletException {
        super.init(config);
        maxCacheSize = 0;
        String str = config.getInitParameter(CACHE_SIZE_PARAM);
        if ( str != null ) {
            try {
                maxCacheSize = Integer.parseInt(str);
            } catch ( NumberFormatException nfe ) {
                System.err.println("Quateren error: invalid value specified for cache: " + str + ", defaulting to " + DEF_CACHE_SIZE );
            }
        }
        // A missing parameter, an unparseable one or an explicit 0 all end here as 50, which the
        // next step turns into 51200 bytes.
        if ( maxCacheSize == 0 )
            maxCacheSize = DEF_CACHE_SIZE;
        maxCacheSize *= 1024; // KB to bytes
    }

    //=========================================================================
    //  METHOD: protected void doGet( HttpServletRequest, HttpServletResponse );
    //=========================================================================
    protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        String reqURI = req.getRequestURI();
        int slashIndex = reqURI.lastIndexOf('/');
        if ( slashIndex == -1 ) {
            System.err.println("Quateren warning: javascript could not be included, invalid URI: " + reqURI );
            return;
        }

        // For /ctx/quateren_js/mfp.min.js this gives mfp.min.js, used both as the cache key and as
        // the resource name under js/.
        String jsFile = reqURI.substring(slashIndex+1);

        resp.setContentType("text/plain");
        ServletOutputStream sos = resp.getOutputStream();
        byte[] jsCode = (byte[]) jsCache.get(jsFile);
        // A cached hit sends the stored bytes with an exact Content-Length and never touches the
        // class path.
        if ( jsCode != null ) {
            resp.setContentLength(jsCode.length);
            sos.write( jsCode );
            sos.close();
            return;
        }
        InputStream jsIS = getJSContents(jsFile);
		// The response is left with only its content type set and no body.
		if ( jsIS == null ) {
            System.err.println("Quateren warning: javascript could not be found: " + jsFile );
			return;
		}
        SizeLimitedByteArrayOutputStream baos = null;
        OutputStream os = null;
        // With less than 1 KB of room left the script is streamed without a copy; with the default
        // 51200-byte budget and 20000 bytes cached, a 31200-byte buffer is used instead.
        if ( cacheSize > (maxCacheSize-1024) ) {
            os = resp.getOutputStream();
        } else {
            baos = new SizeLimitedByteArrayOutputStream(maxCacheSize - cacheSize);
            // demux both javascript for caching and response output stream
            os = new OutputStreamDemux( resp.getOutputStream(), baos );
        }

        // read from resource and write to output stream
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ( (len = jsIS.read( buffer, 0, buffer.length )) > 0 ) {
                os.write(buffer, 0, len );
            }
            os.close();
        } finally {
            // Closes the resource even when writing to the client fails; the cache step below is
            // then skipped because the exception propagates.
            jsIS.close();
        }

        if ( baos != null ) {
            byte[] bytes = baos.toByteArray();
            // Null here means the file reached the size limit, so it is served but left out of the
            // cache.
            // Checked again under the lock, as another request may have used the room or cached
            // the same file meanwhile.
            synchronized ( this ) {
                if ( bytes != null && cacheSize + bytes.length < maxCacheSize ) {
                    // put returns the earlier entry when another request cached the same name
                    // first, and the size is then left alone since those bytes were already
                    // counted.
                    if ( jsCache.put( jsFile, bytes ) == null )
                        cacheSize += bytes.length;
                }
            }
        }
    }
}
