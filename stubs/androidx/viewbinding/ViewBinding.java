// Stand-in for androidx.viewbinding.ViewBinding (the databinding view-binding runtime is not served here).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
