/*
 * Builds a 64-character string, each character drawn with SecureRandom from the letters, digits
 * and three symbols in key.
 */
package app.util;

import java.security.SecureRandom;
import java.util.Random;

public class TokenGenerator {

    public static String generate(){
        Random random = new SecureRandom();
        String code = "";
        String key = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789-=_";
        for(int i=0;i<64;i++){
            code += key.charAt(random.nextInt(key.length()));
        }
        return code;
    }

}
