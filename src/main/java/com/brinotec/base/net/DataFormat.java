/*
 * How request parameters are encoded: as a form (query string or urlencoded body), a JSON object
 * or an XML document. HttpHelper picks the encoding and the content type from it.
 */
package com.brinotec.base.net;

public enum DataFormat {
    FORM,
    JSON,
    XML
}
