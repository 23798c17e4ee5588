/*
 * Static input checks: null-or-empty tests for strings, collections, arrays and boxed values, plus
 * validators for email, names, nicknames, passwords and length limits. Each validator first
 * rejects blank input through isNull. It then applies a length bound and, for some, one of the
 * precompiled patterns held as shared static fields. Name and nickname limits count bytes in the
 * GBK encoding, so a Chinese character counts as two. Any exception inside a validator's try block
 * leaves its result false.
 */
package com.zaldara.gundam.util;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CheckUtil {

    public static Pattern emailPat;


    public static Pattern namePat;

    public static Pattern passwordPat;

    static{
        // The pattern is applied with matches(), so the whole string must fit: word runs joined by
        // -, + or . separators, then an @, then a domain that ends with a dot and a word run.
        emailPat = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        // Allows only CJK ideographs from U+4E00 to U+9FA5 plus word characters (letters, digits,
        // underscore); spaces and punctuation fail.
        namePat = Pattern.compile("[\u4e00-\u9fa5\\w]+");
        // Accepts any 6 to 20 characters except line terminators, since . does not match them by
        // default.
        passwordPat = Pattern.compile("^.{6,20}$");
    }

    public static boolean isNotNull(String arg) {
        return !(arg == null || arg.trim().equals(""));
    }

    public static boolean isNotNull(Long arg) {
        return arg != null;
    }

    public static boolean isNotNull(Integer arg) {
        return arg != null;
    }

    public static boolean isNotNull(Date arg) {
        return arg != null;
    }

    public static boolean isNotNull(Object arg) {
        return arg != null;
    }

    public static boolean isNotNull(StringBuffer arg) {
        return !(arg == null || arg.toString().trim().equals(""));
    }

    public static boolean isNotNull(List<?> arg) {
        return !(arg == null || arg.size() <= 0);
    }

    public static boolean isNotNull(Map<?,?> arg) {
        return !(arg == null || arg.isEmpty());
    }

    public static boolean isNotNull(Set<?> arg) {
        return !(arg == null || arg.isEmpty());
    }

    public static boolean isNotNull(String[] arg) {
        return !(arg == null || arg.length <=0);
    }

    public static boolean isNotNull(Object[] arg) {
        return !(arg == null || arg.length <=0);
    }

    public static boolean isNotNull(Class<?> arg) {
        return arg != null;
    }

    public static boolean isNull(String arg) {
        return arg == null || arg.trim().equals("");
    }

    /**
     * For primitive ints, -1 stands for absent; 0 and other negative values count as present.
     */
    public static boolean isNull(int arg) {
        return arg == -1;
    }

    public static boolean isNull(long arg) {
        return arg == -1l;
    }

    public static boolean isNull(Map<?,?> arg) {
        return arg == null || arg.isEmpty();
    }

    public static boolean isNull(Object arg) {
        return arg == null;
    }

    public static boolean isNull(List<?> arg) {
        return arg == null || arg.size() == 0;
    }

    /**
     * True when the value is null, blank, or its trimmed text parses to target. For example, " 3 "
     * with target 3 returns true. Non-numeric text makes parseInt throw NumberFormatException
     * rather than return false.
     */
    public static boolean uniqueResult(Object uniqueResult,int target) {
        if ((uniqueResult == null ||  uniqueResult.toString().trim().equals(""))
                || Integer.parseInt(uniqueResult.toString().trim()) == target) {
            return true;
        }
        return false;
    }

    public static boolean uniqueResult(Object uniqueResult) {
        if ((uniqueResult == null || uniqueResult.toString().trim().equals(""))) {
            return true;
        }
        return false;
    }

    public static boolean checkEmail(String email) {
        // Blank input, and anything longer than 50 characters, is rejected before the pattern
        // runs.
        if (!CheckUtil.isNull(email) && email.length()<=50) {
            return  emailPat.matcher(email).matches();
        }
        return false;
    }

    public static boolean checkName(String name) {
        if (CheckUtil.isNull(name)) {
            return false;
        }
        return namePat.matcher(name).matches();
    }

    public static boolean checkDimensionName(String dname) {
        boolean result = false;
        try {
            if (!CheckUtil.isNull(dname)) {
                // The length is counted in GBK bytes. Two Chinese characters (4 bytes) meet the
                // minimum of 4, while two ASCII letters (2 bytes) do not. Inside 4 to 30 bytes,
                // the name pattern must also match.
                int length = dname.getBytes("gbk").length;
                if (length >= 4 && length <= 30) {
                    result = CheckUtil.checkName(dname);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean checkWordNum(String word,int min,int max) {
        boolean result = false;
        try {
            // Blank input passes only when min is 0 or below, so an optional field can use min 0.
            // Otherwise the GBK byte length must lie in min..max inclusive; for example, "ab中" is
            // 4 bytes.
            if (CheckUtil.isNull(word)) {
                if (min >= 1) {
                    result = false;
                }else{
                    result = true;
                }
            }else{
                int length = word.getBytes("gbk").length;
                if (length>=min && length<=max) {
                    result = true;
                }
            }

        } catch (Exception e) {
        }
        return result;
    }

    public static boolean checkNick(String nick) {
        boolean result = false;
        try {
            // Rejects blank nicknames and any that contain the fixed reserved phrase, then
            // requires 4 to 30 GBK bytes; no character pattern is applied.
            if (!CheckUtil.isNull(nick) && nick.indexOf("第九次元") < 0) {
                int length = nick.getBytes("gbk").length;
                if (length >= 4 && length <= 30) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean checkPassword(String pwd) {
        boolean result = false;
        try {
            // This explicit 6 to 20 length test repeats the pattern's bound; the pattern also
            // fails on line terminators.
            if (!CheckUtil.isNull(pwd) && (pwd.length() >= 6 && pwd.length() <= 20)) {
                result = passwordPat.matcher(pwd).matches();
            }
        } catch (Exception e) {
        }
        return result;
    }
}
