// Stand-in for showcaseview's config.DismissType, which is not served: which touch dismisses a
// GuideView (anywhere: any touch; targetView: a touch on the target, which is also clicked).
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere, targetView
}
