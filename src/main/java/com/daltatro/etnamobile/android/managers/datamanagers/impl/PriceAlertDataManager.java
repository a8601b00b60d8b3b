/*
 * Sorts price alerts from server responses into four tabs and keeps them linked to watchlist
 * securities. Each alert is matched by its trigger's security id against the watchlist securities
 * map. On a match the security is attached to the trigger, and the alert goes into allAlertsTab
 * plus one status tab. On a miss the alert is parked in alertsWaitingForSecurities, and a
 * GET_SECURITY_BY_ID request is sent for every parked id. When that response arrives, the parked
 * alerts for the returned securities are released and run through the same matching again; every
 * processed batch ends with an ALERT_DATA_UPDATED_INTERNAL notification.
 */
package com.daltatro.etnamobile.android.managers.datamanagers.impl;

import android.content.Context;

import com.daltatro.etnamobile.android.entities.Security;
import com.daltatro.etnamobile.android.entities.WatchListSecurity;
import com.daltatro.etnamobile.android.entities.alert.PriceAlert;
import com.daltatro.etnamobile.android.entities.alert.PriceAlertTab;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.operations.PriceAlertOperation;
import com.daltatro.etnamobile.android.entities.operations.SecurityListOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.entities.responses.SecurityArrayResponse;
import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;
import com.daltatro.etnamobile.android.managers.DataManager;
import com.daltatro.etnamobile.android.managers.datamanagers.PriceAlertData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteData;
import com.daltatro.etnamobile.android.managers.datamanagers.QuoteReSubscriber;
import com.daltatro.etnamobile.android.managers.datamanagers.WatchlistData;
import com.daltatro.etnamobile.android.messaging.messages.GetPriceAlertMessage;
import com.daltatro.etnamobile.android.messaging.messages.rest.GetSecurityByIdMessage;
import com.daltatro.etnamobile.android.utils.Logger;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PriceAlertDataManager extends QuoteReSubscriber<PriceAlert> implements PriceAlertData
{
    private PriceAlertTab allAlertsTab = new PriceAlertTab();
    private PriceAlertTab activeAlertsTab = new PriceAlertTab();
    private PriceAlertTab triggeredAlertsTab = new PriceAlertTab();
    private PriceAlertTab otherAlertsTab = new PriceAlertTab();

    /**
     * Fixed list over the four tab objects, used to remove an alert from whichever tabs hold it.
     */
    private Collection<PriceAlertTab> tabs = Arrays.asList(allAlertsTab, activeAlertsTab, triggeredAlertsTab,
            otherAlertsTab);

    /**
     * Alerts whose security is not yet in the watchlist map, keyed by trigger security id; alerts
     * in these sets sit in no tab until released.
     */
    private HashMap<Long, Set<PriceAlert>> alertsWaitingForSecurities = new HashMap<>();

    private WatchlistData watchlistData;
    private DataManager dataManager;

    public PriceAlertDataManager(QuoteData quoteData, WatchlistData watchlistData, DataManager dataManager)
    {
        super(quoteData);
        this.watchlistData = watchlistData;
        this.dataManager = dataManager;
    }

    @Override
    public void initResources(Context context)
    {
    }

    @Override
    public void clearData()
    {
        // Empties all tabs and drops parked alerts, so a security response for ids requested
        // before the clear releases nothing.
        log("clearData", "");
        allAlertsTab.clear();
        activeAlertsTab.clear();
        triggeredAlertsTab.clear();
        otherAlertsTab.clear();
        alertsWaitingForSecurities.clear();
    }

    @Override
    public void processEvent(Response response)
    {
        // Each result is cast to the type its response type carries; the unchecked list cast
        // relies on GET_PRICE_ALERTS delivering PriceAlert elements.
        switch(response.getResponseType())
        {
            case GET_PRICE_ALERTS:
                process((List<PriceAlert>)response.getResult());
                break;
            case GET_PRICE_ALERT_BY_ID:
                process(Arrays.asList((PriceAlert)response.getResult()));
                break;
            case GET_SECURITY_BY_ID:
                SecurityArrayResponse securityResp = (SecurityArrayResponse)response;
                // Alerts released for all returned securities are gathered into one set, so they
                // are processed, and listeners notified, once per response.
                Set<PriceAlert> releasedAlerts = new HashSet<>();
                for (Security security : securityResp.getResult())
                {
                    releasedAlerts.addAll(getAlertsWaitingFor(security));
                }
                process(releasedAlerts);
                break;
            case CREATE_PRICE_ALERT:
            case MODIFY_PRICE_ALERT:
                // The result is the alert id; the alert itself comes back later as
                // GET_PRICE_ALERT_BY_ID and is processed then.
                requestPriceAlert((Long)response.getResult());
                break;
        }
    }

    private void process(Collection<PriceAlert> priceAlerts)
    {
        log("process", "priceAlerts=" + priceAlerts);
        for (PriceAlert priceAlert : priceAlerts)
        {
            updateAlertInTabs(priceAlert);
        }

        // Runs after every batch, so all ids still parked, including ones already requested, are
        // sent again.
        requestForMissingSecurities();

        log("process", "NOTIFY ALERTS CHANGED");
        // Sent even for an empty batch, so listeners hear about every processed response.
        dataManager.sendResponse(new Response<>(0L, ResponseType.ALERT_DATA_UPDATED_INTERNAL));
    }

    private void updateAlertInTabs(PriceAlert priceAlert)
    {
        log("updateAlertInTabs", "priceAlert=" + priceAlert);
        // Removing first keeps an alert whose type changed from staying in its old status tab and
        // from being listed twice; removal depends on how PriceAlert defines equality.
        removeAlertInTabs(priceAlert);
        addPriceAlert(priceAlert);
    }

    private void removeAlertInTabs(PriceAlert priceAlert)
    {
        log("removeAlertInTabs", "priceAlert=" + priceAlert);
        for (PriceAlertTab priceAlertTab : tabs)
        {
            priceAlertTab.getPriceAlerts().remove(priceAlert);
        }
    }

    private void addPriceAlert(PriceAlert newAlert)
    {
        log("addPriceAlert", "newAlert=" + newAlert);
        WatchListSecurity security = checkWatchlistSecuritiesFor(newAlert);
        log("addPriceAlert", "security=" + security);
        if (security != null)
        {
            // The watchlist security is set on the trigger before the alert enters any tab, so tab
            // contents carry a resolved security.
            newAlert.getTrigger().setSecurity(security);
            getTabFor(newAlert.getType()).add(newAlert);
            allAlertsTab.add(newAlert);
        }
        else
        {
            // Unresolved alerts stay out of every tab, including allAlertsTab, until their
            // security arrives.
            waitForSecurity(newAlert);
        }
    }

    private PriceAlertTab getTabFor(PriceAlert.Type type)
    {
        log("getTabFor", "type=" + type);
        // New and Stopped map to the active tab, Completed to the triggered tab, and any other
        // type to the other tab; for example, a Stopped alert ends up in activeAlertsTab and
        // allAlertsTab.
        switch(type)
        {
            case New:
            case Stopped:
                return activeAlertsTab;
            case Completed:
                return triggeredAlertsTab;
            default:
                return otherAlertsTab;
        }
    }

    private WatchListSecurity checkWatchlistSecuritiesFor(PriceAlert priceAlert)
    {
        log("checkWatchlistSecuritiesFor", "priceAlert" + priceAlert);
        // Looks up the trigger's security id; null means the security is not in the watchlist map.
        return watchlistData.getWatchListSecuritiesMap().get(priceAlert.getTrigger().getSecurityId());
    }

    private Set<PriceAlert> getAlertsWaitingFor(Security security)
    {
        log("checkAlertsWaitingFor", "security=" + security);
        Set<PriceAlert> alerts = alertsWaitingForSecurities.get(security.getId());
        log("checkAlertsWaitingFor", "alerts=" + alerts);
        if (alerts != null)
        {
            // The entry is removed on release, so a security returned twice does not release the
            // same alerts twice.
            alertsWaitingForSecurities.remove(security.getId());
            return alerts;
        }
        return Collections.emptySet();
    }

    private void waitForSecurity(PriceAlert newAlert)
    {
        log("waitForSecurity", "priceAlert=" + newAlert);
        Long securityId = newAlert.getTrigger().getSecurityId();
        log("waitForSecurity", "securityID=" + securityId);
        // An alert without a security id is dropped: it joins no tab and is not parked.
        if (securityId == null)
        {
            return;
        }
        if (!alertsWaitingForSecurities.containsKey(securityId))
        {
            alertsWaitingForSecurities.put(securityId, new HashSet<PriceAlert>());
        }
        // One set per id, so the same alert arriving again before release is parked once, provided
        // its equality matches.
        alertsWaitingForSecurities.get(securityId).add(newAlert);
    }

    private void requestPriceAlert(Long id)
    {
        log("requestPriceAlert", "ID=" + id);
        try
        {
            // Only the id is filled into the requested PriceAlert; any exception while building or
            // sending is logged and swallowed, so no refresh follows.
            dataManager.sendMessage(new GetPriceAlertMessage(new PriceAlertOperation(
                    AccountInfoStoreManager.getTicket(), AccountInfoStoreManager.getUserId(), new PriceAlert(id))));
        }
        catch (Exception ex)
        {
            Logger.printToLog(ex);
        }
    }

    private void requestForMissingSecurities()
    {
        log("requestForMissingSecurities", "alertsWaitingForSecurities=" + alertsWaitingForSecurities);
        if (!alertsWaitingForSecurities.isEmpty())
        {
            try
            {
                // All parked ids go out in one request; a failure is only logged, and the ids stay
                // parked for the next batch.
                dataManager.sendMessage(new GetSecurityByIdMessage(new SecurityListOperation(AccountInfoStoreManager
                        .getTicket(), alertsWaitingForSecurities.keySet())));
            }
            catch (Exception ex)
            {
                Logger.printToLog(ex);
            }
        }
    }

    @Override
    public PriceAlert getPriceAlertByID(Long id)
    {
        log("getPriceAlertByID", "ID=" + id);
        // Only alerts placed in tabs are searched; parked alerts are not in allAlertsTab.
        return allAlertsTab.get(id);
    }

    @Override
    public PriceAlertTab getActivePriceAlerts()
    {
        log("getActivePriceAlerts", "");
        return activeAlertsTab;
    }

    @Override
    public PriceAlertTab getAllPriceAlerts()
    {
        log("getAllPriceAlerts", "");
        return allAlertsTab;
    }

    @Override
    public PriceAlertTab getTriggeredPriceAlerts()
    {
        log("getTriggeredPriceAlerts", "");
        return triggeredAlertsTab;
    }

    @Override
    public PriceAlertTab getOtherPriceAlerts()
    {
        log("getOtherPriceAlerts", "");
        return otherAlertsTab;
    }

    @Override
    public Set<Security> extractSecurities(Collection<PriceAlert> alerts)
    {
        // Alerts whose trigger has no security yet are skipped, and the set keeps each security
        // once.
        Set<Security> set = new HashSet<>();
        for (PriceAlert alert : alerts)
        {
            if (alert.getTrigger().getSecurity() != null && !set.contains(alert.getTrigger().getSecurity()))
            {
                set.add(alert.getTrigger().getSecurity());
            }
        }
        return set;
    }

    // Debug logging hook; intentionally does nothing.
    private void log(String method, String msg){
    }
}
