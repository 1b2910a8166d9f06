/*
 * Holds a name, a UTF-8 URL-decoded value and an extra string. Getters expose only name and value.
 */
package sdk.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EncodedParam {

    private String name;
    private String value;
    private String extra;

    public EncodedParam(String name, String value, String extra) {
        // Set first so value stays the empty string when decode reports an unsupported encoding.
        // That exception is only logged.
        this.value = "";
        this.name  = name;
        try {
            this.value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(EncodedParam.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.extra = extra;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
