/*
 * Receives the outcome of parsing a call URI: either an error code with its position, or a scheme
 * type plus call parameters and server hosts. Of the parameters, only the scheme type is stored,
 * while the scheme, call ID and server hosts are written to the debug log. valid combines the two
 * inputs, reporting success only when no error was set and a scheme was given.
 */
package com.vc.jnilib.data;

import android.util.Log;

import com.vc.utils.txt.FormatHelper;

public class URLProtocolForVisicall
{
    String getURI()
    {
        return uri;
    }

    public int getErrorPos()
    {
        return m_errPos;
    }

    public String strError()
    {
        String strErr;
        // Every nonzero code, including the named parse errors, gives the generic text with its
        // number, so 6 becomes "Unknown error 6".
        if ( m_error != URI_OK )
        {
            strErr = "Unknown error " + m_error;
        }
        else
            strErr = "No error";

        return strErr;
    }

    /**
     * errPos is what getErrorPos returns; it stays -1 until an error position is recorded.
     */
    public void setError(int err, int errPos)
    {
        m_error  = err;
        m_errPos = errPos;
    }

    public void setParameters(
            int schemeType,
            byte callId[],                                               // Call identifier
            boolean hasPassword, int pinInt,
            byte featureMode[], byte channel[], byte infoType [], byte valueInt[], // Secondary address
            boolean isInsecure, boolean isConference, boolean forceNewCall )
    {
        String strCallId = FormatHelper.fromUTF8(callId);
        String strFeatureMode = FormatHelper.fromUTF8(featureMode);
        String strChannel = FormatHelper.fromUTF8(channel);
        String strInfoType = FormatHelper.fromUTF8(infoType);
        String strValueInt = FormatHelper.fromUTF8(valueInt);

        m_schemeType = schemeType;


        Log.d(TAG, "scheme " + schemeType + " callId " + strCallId);
    }

    public void addServerHost(byte serverId[], byte host[], int port)
    {
        String strServerId = FormatHelper.fromUTF8(serverId);
        String strHost = FormatHelper.fromUTF8(host);

        Log.d(TAG, "serverId " + strServerId + "host " + strHost + " port " + port);
    }

    public boolean valid()
    {
        // A fresh instance has schemeTypeNone, so it is invalid until setParameters supplies
        // another scheme.
        return m_error == URI_OK && m_schemeType != schemeTypeNone;
    }

    /**
     * URI_OK (0) is the initial state; any other code set through setError makes valid false.
     */
    public static final int URI_OK     = 0;

    /*
     * URI parse errors
     */

    public static final int URI_PARSE_BAD_CHARACTER = 1;
    public static final int URI_PARSE_IPV6_UNBALANCED_SQ_BRACKET = 2;
    public static final int URI_PARSE_BAD_PORT_NUMBER = 3;
    public static final int URI_PARSE_EMPTY = 4;

    public static final int  URI_SCHEME_ABSENT      = 5;     /* Scheme identifier absent */
    public static final int  URI_SCHEME_UNKNOWN     = 6;     /* Unknown schemes cannot work */
    public static final int  URI_VARIABLE_UNKNOWN   = 7;     /* Unknown name argument */
    public static final int  URI_VARIABLE_BAD_VALUE = 8;     /* Not parsable or cannot be converted to target type or value range exceeded */
    public static final int  URI_BAD_FORMAT         = 9;
    public static final int UNICODE_BAD_CHARACTER   = 10;     /* URI contains illegal UNICODE sequences */

    public String      uri = "";

    private int         m_schemeType = schemeTypeNone;
    private int         m_error      = URI_OK;
    private int         m_errPos     = -1;

    public static final int schemeTypeNone     = 0;
    public static final int schemeTypeTrueconf = 1;
    public static final int schemeTypeVisicall = 2;

    private static final String TAG = URLProtocolForVisicall.class.getSimpleName();
}
