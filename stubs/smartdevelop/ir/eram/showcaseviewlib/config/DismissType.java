// Stand-in for ShowCaseView's DismissType (the guide library is not served): how a guide is dismissed.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType { outside, anywhere, targetView, selfView }
