/*
 * A link handed over to MainActivity, which fetches it when it is created or resumed.
 */
package com.galdelor.vimeodownloader;

public class sharedFile {
    public static String pendingUrl = "";
}
