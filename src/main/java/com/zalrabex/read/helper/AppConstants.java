/*
 * Holds app-wide constants: the deep-link scheme and package, key names for an AES key and IV,
 * paging limits, preference key names and cache directory paths under the storage root.
 */
package com.zalrabex.read.helper;

import com.zalrabex.reader.util.StorageUtils;

import java.io.File;

public class AppConstants {

    public static class Keys {

        public static String SCHEME = "zalrabex://";
        public static String PACKAGE_NAME = "com.zalrabex.read";
        public static String AES_KEY = "aes_key";
        public static String IV = "iv";
    }

    public static class Limits {
        private static int MAX_LIMIT = 999;
        /**
         * Derived as 999 + 1 = 1000.
         */
        public static int NEXT_LIMIT = MAX_LIMIT + 1;
    }

    public static int NO_LIMIT = Integer.MAX_VALUE;
    public static String SIGNIN_FLAG_KEY = "IS_SHOW_SIGNIN";
    public static String CHANNEL_KEY = "APP_CHANNEL";

    /**
     * Both paths are built once, when the class initializes, from StorageUtils.getRootPath() at
     * that moment, and both end with a separator.
     */
    public static String BOOK_CACHE_DIR = StorageUtils.getRootPath() + File.separator + "book_cache" + File.separator;
    public static String CATALOG_CACHE_DIR = StorageUtils.getRootPath() + File.separator +
            "book_cache" + File.separator + "catalog" + File.separator;
}
