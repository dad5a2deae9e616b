/*
 * Three static methods each return a fixed string literal. Nothing is computed and no native code
 * is loaded here, so every call yields the same value.
 */
package com.albetix.fmsz.utils;

public class HelloJni {

    public static String stringFromJNI() {
        return "YOUR_STRING_KEY";
    }

    public static String mathFromJNI() {
        return "YOUR_MATH_KEY";
    }

    public static String sciFromJNI() {
        // Multi-line literal with embedded newline escapes, returned unchanged.
        return "MIIBHDANBgkqhkiG9w0BAQEFAAOCAQkAMIIBBAKB/CzrZj8h2YdyJkmFPkVCSyGz\nI4AMiojYsjob0CP2XdIHIukL2N8ooAfZ84duwc/vzOU9MjofE3mkBW98q0Xwxyyt\nlVhsv6yIQlv+Z+S0y9LSe4XWsh6bfTsjwzpXOEVWBCH4QXfAkNupNkvGVqMaFvS5\ncGVqnewmKLAXubBKh2Onl8Rxaxwvi/ijm+Pr4pleHePIARKhIHcrGgLPGr+SnJHf\nf53Y46Q72DyIFnRIFp4admtDY/1kf7pnm04xXqKkz2Sk+7L7cLBoUL9DkGSNDxT0\nmysIVOmJX0onPjsYDbUXyFGSLUvsYyJ2rZqbghA8UP//z9XuNY+olqUNwQIDAQAB";
    }

}
