// Stand-in for ShowCaseView's Gravity (the guide library is not served): where the guide's message sits.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity { auto, center }
