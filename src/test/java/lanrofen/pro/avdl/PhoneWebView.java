package lanrofen.pro.avdl;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView as a phone's behaves: restoreState(null), which a fragment's first
 * onViewStateRestored passes on, restores nothing instead of throwing.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {
    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
