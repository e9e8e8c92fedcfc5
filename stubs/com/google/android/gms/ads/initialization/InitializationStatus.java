// Stand-in for Google Mobile Ads (com.google.android.gms.ads), whose API classes are not served here:
// it shows no ad and every load reports no fill, so each screen takes its own no-ad path.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
