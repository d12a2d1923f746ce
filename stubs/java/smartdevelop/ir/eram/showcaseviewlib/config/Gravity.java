// Stand-in for showcaseview's config.Gravity, which is not served: where the message box sits
// (center: centred horizontally on the target).
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    center
}
