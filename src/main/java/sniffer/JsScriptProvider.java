/*
 * The script that vimeoapi2 runs on every page it finishes loading. It reports each <video> and
 * each of its <source> elements to the "set" interface: set.onVSI for a video's own src and
 * set.onVSSI for a source, with the link in double quotes (the src when it is an http(s) link,
 * else the page's own address), then the page title and the poster.
 */
package sniffer;

public class JsScriptProvider {
    private static final String SCRIPT = "javascript:(function(){"
            + "function q(u){return '\"'+(/^https?:/.test(u)?u:location.href)+'\"';}"
            + "var v=document.getElementsByTagName('video');"
            + "for(var i=0;i<v.length;i++){"
            + "set.onVSI(q(v[i].src),document.title,v[i].poster||'');"
            + "var s=v[i].getElementsByTagName('source');"
            + "for(var j=0;j<s.length;j++){set.onVSSI(q(s[j].src),document.title,v[i].poster||'');}"
            + "}})()";

    public static String getScript() {
        return SCRIPT;
    }
}
