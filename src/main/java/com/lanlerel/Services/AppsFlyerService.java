/*
 * Starts conversion tracking on create, registers itself as the conversion listener, and exposes
 * purchase and ad-start events. Values from the install-conversion and app-open-attribution
 * callbacks go into one list, which hasDeeplinkData searches by substring once isDeeplinkDataSet
 * reports true. The failure callbacks only log or do nothing, and they do not set the flag.
 */
package com.lanlerel.Services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.lanlerel.px.PXService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerService extends PXService implements AppsFlyerConversionListener
{
    private static String   m_ID;
    private static String TAG = "AppsFlyer";
    private static final boolean m_DEBUG = true;

    public AppsFlyerService(String iID )
    {
        m_ID = iID;

    }
    @Override
    public String getServiceName()
    {
        return "AppsFlyer";
    }


    /**
     * Holds attribution values only, not their keys; entries from every callback accumulate and
     * are never removed, so the same value can appear more than once.
     */
    private List<String> m_DeepLinkData = new ArrayList<String>();
    private boolean m_IsDeepLinkDataSet = false;

    @Override
    public void onCreate(Bundle iSavedInstanceState)
    {
        super.onCreate(iSavedInstanceState);
        AppsFlyerLib.getInstance().startTracking(m_Activity.getApplication(), m_ID);
        AppsFlyerLib.getInstance().registerConversionListener(m_Activity,this);

        AppsFlyerLib.getInstance().sendDeepLinkData(m_Activity);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    public void SendPurchaseEvent(String sku, float price, String currency, int quantity, String id)
    {
        Log.i(TAG,  "SendPurchaseEvent");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id",sku);
        // Price is stored as a boxed Float and quantity as an Integer, because the map holds
        // Object values.
        eventValue.put("af_revenue",price);
        eventValue.put("af_currency",currency);
        eventValue.put("af_quantity",quantity);
        eventValue.put("af_content_type", id);
        AppsFlyerLib.getInstance().trackEvent(m_Activity, "af_purchase", eventValue);
    }
    public void SendAdStartedEvent(String providerName){

        Log.i(TAG,  "SendAdStartEvent");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", providerName);
        AppsFlyerLib.getInstance().trackEvent(m_Activity, "af_content_view", eventValue);


    }


    public boolean isDeeplinkDataSet(){
        return m_IsDeepLinkDataSet;
    }

    /**
     * Substring match over every stored value: for id "abc", a stored value "xabcx" returns true.
     * An empty list returns false.
     */
    public boolean hasDeeplinkData(String id)
    {
        boolean toReturn = false;

        for (String item: m_DeepLinkData) {

            if (item.contains(id))
            {
                toReturn = true;
                break;
            }
        }

        return  toReturn;
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {

        Log.d(TAG, "onAppOpenAttribution: " + attributionData);




        // Each call appends, so a second callback adds its values after those of the first.
        for (String attrName : attributionData.keySet()) {

            m_DeepLinkData.add(attributionData.get(attrName));
        }

        // Set even when the map is empty, so isDeeplinkDataSet can be true while hasDeeplinkData
        // finds nothing.
        m_IsDeepLinkDataSet = true;
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.d(TAG, "onAttributionFailure: " + errorMessage);
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionDataMap)
    {

        Log.d(TAG, "onInstallConversionDataLoaded: " + conversionDataMap);

        for (String attrName : conversionDataMap.keySet()) {

            m_DeepLinkData.add(conversionDataMap.get(attrName));
        }

        m_IsDeepLinkDataSet = true;
    }

    @Override
    public void onInstallConversionFailure(String iError)
    {
    }
}
