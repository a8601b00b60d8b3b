/*
 * Stand-in for the shape type of the showcase view library's fork that the app was built with (the
 * published library has none). Only the constant the app uses; the stand-in overlay draws no shape.
 */
package com.github.amlcurran.showcaseview;

public enum ShowcaseViewType {
    OVAL
}
