/*
 * Labels and pads the four order-side radio buttons (buy, sell, sell short, buy to cover). Stock
 * legs get stock wording, and option legs get open/close wording. For option legs, if the backend
 * config supplies a side-format list, that list picks the label resource for each button by its
 * side id. setupFontAndSize applies the label and padding in every case, with narrower padding for
 * options.
 */
package com.daltatro.etnamobile.android.fragment.trade;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltatro.etnamobile.android.R;
import com.daltatro.etnamobile.android.entities.Leg;
import com.daltatro.etnamobile.android.managers.DataManager;

import java.util.ArrayList;
import java.util.Map;

final class TradeButtonsSetup {

  public static TradeButtonsSetup getInstance() {
    // Returns a new instance on each call, since the class keeps no state.
    return new TradeButtonsSetup();
  }

  public void setup(Context context, RadioGroup orderSideGroup, Leg leg) {
    boolean sideFormatForOption = leg != null && leg.isOption();
    ArrayList sideFormatListFromBackend = DataManager.getInstance().getApplicationConfigurator().optionSideFormat();

    // Backend labels apply only to option legs. A null leg, a stock leg or a missing config list
    // all fall back to the built-in labels.
    if (sideFormatListFromBackend == null || !sideFormatForOption) {
      setupDefaultTradeButtons(context, orderSideGroup, sideFormatForOption);
    } else {
      setupOptionTradeButtonsFromBackend(context, orderSideGroup, sideFormatForOption, sideFormatListFromBackend);
    }
  }

  protected static void setupDefaultTradeButtons(Context context, RadioGroup orderSideGroup, boolean sideFormatForOption) {
    RadioButton buyOrderBtn = (RadioButton) orderSideGroup.findViewById(R.id.buyOrderBtn);
    setupFontAndSize(context, buyOrderBtn, sideFormatForOption ? R.string.buyToOpenSideMobile : R.string.buySideMobile, sideFormatForOption);

    RadioButton sellOrderBtn = (RadioButton) orderSideGroup.findViewById(R.id.sellOrderBtn);
    setupFontAndSize(context, sellOrderBtn, sideFormatForOption ? R.string.sellOptionMobile : R.string.sellStockMobile, sideFormatForOption);

    RadioButton sellShortOrderBtn = (RadioButton) orderSideGroup.findViewById(R.id.sellShortOrderBtn);
    setupFontAndSize(context, sellShortOrderBtn, sideFormatForOption ? R.string.sellShortOptionMobile : R.string.sellShortStockMobile, sideFormatForOption);

    RadioButton buyToCoverOrderBtn = (RadioButton) orderSideGroup.findViewById(R.id.buyToCoverOrderBtn);
    setupFontAndSize(context, buyToCoverOrderBtn, sideFormatForOption ? R.string.buyToCloseSideMobile : R.string.buyToCoverSideMobile, sideFormatForOption);
  }

  private static void setupOptionTradeButtonsFromBackend(Context context, RadioGroup orderSideGroup, boolean sideFormatForOption, ArrayList sideFormatListFromBackend) {
    try {
      for (Object optionSideSettings : sideFormatListFromBackend) {
        // Each entry is expected to be a Map whose "id" is a Double, as numbers come from a parsed
        // JSON object. For example, 2.0 becomes side 2, which is the sell-short button.
        Integer side = ((Double) ((Map) optionSideSettings).get("id")).intValue();
        String localizationKeyString = ((Map) optionSideSettings).get("localizationKey").toString();
        // getIdentifier returns 0 when no string resource has that name. The next step then uses
        // the side's default option label.
        int localizationKey = context.getResources().getIdentifier(localizationKeyString, "string", context.getPackageName());
        RadioButton orderSideBtn;
        int localizationKeyDefault;
        switch (side) {
          case 0:
            orderSideBtn = (RadioButton) orderSideGroup.findViewById(R.id.buyOrderBtn);
            localizationKeyDefault = R.string.buyToOpenSideMobile;
            break;
          case 1:
            orderSideBtn = (RadioButton) orderSideGroup.findViewById(R.id.sellOrderBtn);
            localizationKeyDefault = R.string.sellOptionMobile;
            break;
          case 2:
            orderSideBtn = (RadioButton) orderSideGroup.findViewById(R.id.sellShortOrderBtn);
            localizationKeyDefault = R.string.sellShortOptionMobile;
            break;
          case 3:
            orderSideBtn = (RadioButton) orderSideGroup.findViewById(R.id.buyToCoverOrderBtn);
            localizationKeyDefault = R.string.buyToCloseSideMobile;
            break;
          default:
            orderSideBtn = null;
            localizationKeyDefault = 0;
        }

        // A localization key from the backend that resolves wins; otherwise the built-in option
        // label for that side is used.
        int key = localizationKey == 0 ? localizationKeyDefault : localizationKey;

        setupFontAndSize(context, orderSideBtn, key, sideFormatForOption);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public static void setupFontAndSize(Context context, RadioButton orderSideBtn, int localizationKey, boolean sideFormatForOption) {
    orderSideBtn.setText(localizationKey);
    // Option labels use R.dimen.padding, while stock labels get R.dimen.doublePadding. The same
    // value is applied to left and right, with no top or bottom padding.
    int padding = context.getResources().getDimensionPixelSize(sideFormatForOption ? R.dimen.padding : R.dimen.doublePadding);
    orderSideBtn.setPadding(padding, 0, padding, 0);
  }

}
