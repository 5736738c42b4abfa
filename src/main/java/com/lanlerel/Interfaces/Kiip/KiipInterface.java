/*
 * Forwards moment saves to KiipService, which it looks up and asks to initialise once startup
 * finishes; before that, or when the service is absent, the save calls do nothing.
 */
package com.lanlerel.Interfaces.Kiip;

import com.lanlerel.Services.Kiip.KiipService;
import com.lanlerel.px.PXInterface;

public class KiipInterface extends PXInterface
{
    private static final String KIIP_TAG = "kiip_fragment_tag";

    protected KiipService m_Service = null;

    @Override
    public String getTypeName() {
        return "Kiip";
    }

    @Override
    public void onStartupFinished() {

        m_Service = (KiipService)m_Activity.getService("KiipService");
        if(m_Service != null)
        {
            m_Service.InitalizeKiip();
        }
    }


    public void KiipSaveMoment (String momentID, int p_CallbackID)
    {
        if(m_Service != null)
        {
            m_Service.KiipSaveMoment(momentID, p_CallbackID);
        }
    }

    /**
     * The value string is passed on unchanged; KiipService parses it as a double.
     */
    public void KiipSaveMoment (String momentID, String value, int p_CallbackID){
        if(m_Service != null)
        {
            m_Service.KiipSaveMoment(momentID, value, p_CallbackID);
        }
    }


}
