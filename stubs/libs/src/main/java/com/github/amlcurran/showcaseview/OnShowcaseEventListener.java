/*
 * Stand-in for the listener of the showcase view library (com.github.amlcurran.showcaseview), which
 * the build cannot get. Only the callbacks the app uses.
 */
package com.github.amlcurran.showcaseview;

public interface OnShowcaseEventListener {

    void onShowcaseViewHide(ShowcaseView showcaseView);

    void onShowcaseViewDidHide(ShowcaseView showcaseView);

    void onShowcaseViewShow(ShowcaseView showcaseView);
}
