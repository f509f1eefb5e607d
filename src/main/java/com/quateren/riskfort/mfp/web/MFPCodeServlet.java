/*
 * Returns an HTML fragment that a page can embed to detect the browser's JavaScript version and
 * then load three minified scripts. getCode builds the fragment on first use and keeps it in a
 * field, so every later GET or POST gets the same text. init must run first so that the script
 * paths use the configured prefix.
 */
package com.quateren.riskfort.mfp.web;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MFPCodeServlet extends HttpServlet {
    public static final String JS_PREFIX_PARAM = "JSPrefix";
    public static final String JS_PREFIX_DEFAULT = "quateren_js";
    /**
     * Path segment placed between the context path and each script name.
     */
    String  jsPrefix;
    /**
     * Built fragment, null until the first request; it holds that request's context path and is
     * reused unchanged for every request after it.
     */
    String  code;

    public MFPCodeServlet() {
    }

    //=====================================================================
    //  Name  :   init()
    //  Method:   public void init( ServletConfig config )
    //  Desc  :   Called by the servlet container, we read the JS prefix
    //            setting of this servlet
    //  Input : ServletConfig info
    //=====================================================================
    public void init( ServletConfig config ) throws ServletException {
        super.init(config);
        // If no init parameter is set, the prefix is "quateren_js", giving paths such as
        // /ctx/quateren_js/mfp.min.js.
        jsPrefix = config.getInitParameter(JS_PREFIX_PARAM);
        if ( jsPrefix == null )
            jsPrefix = JS_PREFIX_DEFAULT;
    }

    /**
     * With context path /app and prefix "scripts", the three includes point at
     * /app/scripts/json.min.js, /app/scripts/plugin.min.js and /app/scripts/mfp.min.js.
     */
    String getCode( HttpServletRequest req ) {
        if ( code != null )
            return code;

        StringBuffer sb = new StringBuffer(1024);
        // Browsers skip a script block whose language they don't support, so jsVer ends up holding
        // the highest version from 1.1 to 2.0 whose block ran; the HTML comment markers hide the
        // code from browsers without script support.
        sb.append("<script language=\"JavaScript1.1\"><!--\n");
        sb.append("var jsVer = \"1.1\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.2\"><!--\n");
        sb.append("var jsVer = \"1.2\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.3\"><!--\n");
        sb.append("var jsVer = \"1.3\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.4\"><!--\n");
        sb.append("var jsVer = \"1.4\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.5\"><!--\n");
        sb.append("var jsVer = \"1.5\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.6\"><!--\n");
        sb.append("var jsVer = \"1.6\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.7\"><!--\n");
        sb.append("var jsVer = \"1.7\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.8\"><!--\n");
        sb.append("var jsVer = \"1.8\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript1.9\"><!--\n");
        sb.append("var jsVer = \"1.9\";\n");
        sb.append("// --></script>\n");
        sb.append("<script language=\"JavaScript2.0\"><!--\n");
        sb.append("var jsVer = \"2.0\";\n");
        sb.append("// --></script>\n");
        // The includes come after every version block and in this order, so jsVer is already
        // defined by the time they run.
        sb.append("<script type=\"text/javascript\" src=\"");
        sb.append(req.getContextPath());
        sb.append('/');
        sb.append(jsPrefix);
        sb.append("/json.min.js\"></script>\n");
        sb.append("<script type=\"text/javascript\" src=\"");
        sb.append(req.getContextPath());
        sb.append('/');
        sb.append(jsPrefix);
        sb.append("/plugin.min.js\"></script>\n");
        sb.append("<script type=\"text/javascript\" src=\"");
        sb.append(req.getContextPath());
        sb.append('/');
        sb.append(jsPrefix);
        sb.append("/mfp.min.js\"></script>\n");
        code = sb.toString();
        return code;
    }

    //=========================================================================
    //  METHOD: protected void doGet( HttpServletRequest, HttpServletResponse );
    //=========================================================================
    protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        String code = getCode(req);
        try {
            // If this fails with IllegalArgumentException, the same text is written as bytes in
            // the platform default charset; no content type is set on either path.
            resp.getWriter().print(code);
        }
        catch( IllegalArgumentException iae ) {
           // fall back to the raw output stream
           resp.getOutputStream().write( code.getBytes() );
        }
    }

    //=========================================================================
    //  METHOD: protected void doPost( HttpServletRequest, HttpServletResponse );
    //=========================================================================
    protected void doPost( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException {
        // POST returns exactly the GET output and ignores the request body.
        doGet( req, resp );
    }
}
