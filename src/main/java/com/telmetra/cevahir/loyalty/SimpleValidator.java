package com.telmetra.cevahir.loyalty;

/**
 * Gelen kütüğünün sistemde geçerli olup olmadığının
 * kontrol edildiği sınıf.
 */
public class SimpleValidator {
    /**
     * Null and empty both count as not filled; whitespace alone counts as filled.
     */
    public static boolean isFieldFilled(String field) {
        return field != null && field.length() != 0;
    }

    /**
     * At least four characters are needed: "abc" fails and "abcd" passes.
     */
    public static boolean isPassOk(String field) {
        return field != null && field.length() >= 4;
    }
}
