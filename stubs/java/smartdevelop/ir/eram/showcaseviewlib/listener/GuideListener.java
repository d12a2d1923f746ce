// Stand-in for showcaseview's listener.GuideListener, which is not served: told when a GuideView
// is dismissed, with its target view.
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    void onDismiss(View view);
}
