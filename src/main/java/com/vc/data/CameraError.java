package com.vc.data;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * this class contains all the information about an error occurred
 * while trying to run a camera command
 */
public class CameraError implements Cloneable {
    /**
     * function in which the error occurred
     */
    private String function;

    /**
     * note about error
     */
    private String errorText = "";
    /**
     * stack trace of the exception, if any
     */

    private String exceptionStackTrace = "";

    /**
     * c-tor
     *
     * @param function    - function name in which the error occurred
     */
    public CameraError(String function) {
        this.function = function;
    }

    public CameraError(String function, String text) {
        this.function = function;
        this.errorText = text;
    }

    public static String getExceptionStackTrace(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception exc) {
        }
        return "";
    }

    public void setErrorText(String text) {
        this.errorText = text;
    }

    /**
     * it is expected that stack trace string is prepared by e.printStackTrace(pw)
     * with e as an exception class and pw as some PrintWriter referencing StringWriter
     * @param stackTrace
     */
    public void setExceptionStackTrace(String stackTrace) {
        this.exceptionStackTrace = stackTrace;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("filed run camera command: ");
        sBuilder.append(function);
        sBuilder.append("\n");
        if (exceptionStackTrace != null && exceptionStackTrace.length() > 0) {
            sBuilder.append("exception: ");
            sBuilder.append(exceptionStackTrace);
            sBuilder.append("\n");
        }
        if (errorText != null && errorText.length() > 0) {
            sBuilder.append("note: ");
            sBuilder.append(errorText);
            sBuilder.append("\n");
        }
        return sBuilder.toString();
    }

    @Override
    public Object clone() {
        CameraError cameraError = new CameraError(new String(this.function), new String(this.errorText));
        cameraError.setExceptionStackTrace(new String(this.exceptionStackTrace));
        return cameraError;
    }
}
