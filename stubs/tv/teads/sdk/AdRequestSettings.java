/* Stand-in for the Teads SDK's AdRequestSettings (an ad service, not served by any registry): a plain class. */
package tv.teads.sdk;

public class AdRequestSettings {}
