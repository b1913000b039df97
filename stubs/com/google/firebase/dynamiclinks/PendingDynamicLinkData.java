// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: holds the deep link that
// FirebaseDynamicLinks resolved from the intent.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
