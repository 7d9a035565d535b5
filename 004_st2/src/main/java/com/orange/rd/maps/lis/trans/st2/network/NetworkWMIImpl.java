/*
 * Implements INetwork by forwarding every query and setting for the Ethernet and Wi-Fi adapters to
 * static methods of NetworkJNI, with logging around each call. The native side returns text by
 * filling StringBuffer arguments and reports success as a boolean, and the methods here turn that
 * text into Java values: adapter status codes become AdapterStatus, semicolon-separated address
 * lists become IpConfig arrays or String arrays, and DNS arrays are joined back into one
 * semicolon-separated string. The class holds no instance state, so the only thing its methods
 * share is the static logger.
 */
package com.orange.rd.maps.lis.trans.st2.network;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class NetworkWMIImpl implements INetwork 
{
    /**
     * Shared by all instances; each log call is guarded by isDebugEnabled or isInfoEnabled so the
     * message strings are only built when that level is active.
     */
    static Logger logger = Logger.getLogger(NetworkWMIImpl.class);
    
    @Override
    public boolean refreshAdapterList()
    {
        if (logger.isDebugEnabled()) logger.debug("refreshAdapterList IN");
        // The native result is passed back unchanged; true or false comes straight from
        // NetworkJNI.
        boolean bRet = NetworkJNI.refreshAdapterList();
        if (logger.isInfoEnabled()) logger.info("refreshAdapterList RETURN "+bRet);
        return bRet;
    }

    @Override
    public AdapterStatus getEthAdapterStatus()
    {
        if (logger.isDebugEnabled()) logger.debug("getEthAdapterStatus IN");
        // The raw int from the native call is mapped through getAdapterStatusFromIntValue, so the
        // Ethernet and Wi-Fi getters share one decoding rule.
        return getAdapterStatusFromIntValue(NetworkJNI.getEthAdapterStatus());
    }
    
    @Override
    public AdapterStatus getWifiAdapterStatus()
    {
        if (logger.isDebugEnabled()) logger.debug("getWifiAdapterStatus IN");
        return getAdapterStatusFromIntValue(NetworkJNI.getWifiAdapterStatus());
    }
    
    @Override
    public AdapterStatus getAdapterStatusFromIntValue(int adapterStatusIntValue)
    {
        if (logger.isDebugEnabled()) logger.debug("getAdapterStatusFromIntValue IN, adapterStatusIntValue:"+adapterStatusIntValue);
        AdapterStatus status = AdapterStatus.ADAPTER_NOT_FOUND;
        // Only two codes are recognised: 1 gives DISABLED and 2 gives ENABLED. Any other value,
        // for example 0, 3 or -1, falls to the default and gives ADAPTER_NOT_FOUND.
        switch(adapterStatusIntValue)
        {
            case 1:
                status = AdapterStatus.DISABLED;
                break;
            case 2:
                status = AdapterStatus.ENABLED;
                break;
            default:
                status = AdapterStatus.ADAPTER_NOT_FOUND;
                break;
        }
        if (logger.isInfoEnabled()) logger.info("getAdapterStatusFromIntValue, RETURN "+status.toString());
        return status;
    }
    
    /*
     * @param - bEth, si la valeur est TRUE on va cibler la recherche sur la carte Ethernet.
     */
    private IpConfig[] getAdapterIpConfig(boolean bEth) throws BadIpConfigException
    {
        if (logger.isDebugEnabled()) logger.debug("getAdapterIpConfig IN, bEth:"+bEth);
        // The native call appends into these three buffers, and each one holds a
        // semicolon-separated list. Entry i of each list belongs to the same configuration.
        StringBuffer sbIP       = new StringBuffer();
        StringBuffer sbMask     = new StringBuffer();
        StringBuffer sbGateWay  = new StringBuffer();
        
        boolean bRet            = true;
        
        if (bEth)
        {
            bRet = NetworkJNI.getEthAdapterIPConf(sbIP, sbMask, sbGateWay);
        }
        else
        {
            bRet = NetworkJNI.getWifiAdapterIPConf(sbIP, sbMask, sbGateWay);
        }
        
        String[] sIps       = sbIP.toString().split("[;]", -1);
        String[] sMasks     = sbMask.toString().split("[;]", -1);
        String[] sGateWays  = sbGateWay.toString().split("[;]", -1);
        
        if(logger.isDebugEnabled()) logger.debug("getAdapterIpConfig JNI result : "
                                                +"bRet : " + bRet
                                                +" IPs length: " + sIps.length+",IPs " + sbIP.toString()
                                                +", Masks length: " + sMasks.length+", Masks : " + sbMask.toString()
                                                +", GateWays length : " + sGateWays.length+", GateWays : " + sbGateWay.toString()
                                                );
        
        // The splitting above runs even on failure so the debug log can show what came back, but a
        // false native result discards it and returns an empty array.
        if(!bRet) 
        {
            if (logger.isInfoEnabled()) logger.info("getAdapterIpConfig return IpConfig[0]");
            return new IpConfig[0];
        }
        
        if (sIps.length == sGateWays.length && sGateWays.length == sMasks.length)
        {
            ArrayList<IpConfig> tabRet = new ArrayList<>();
            for(int i=0; i<sIps.length; i++)
            {
                tabRet.add(new IpConfig(sIps[i], sMasks[i], sGateWays[i]));
            }
            
            IpConfig[] t = new IpConfig[tabRet.size()];
            if (logger.isDebugEnabled()) logger.debug("getAdapterIpConfig OUT with no error");
            return tabRet.toArray(t);
        }
        else
        {
            throw new BadIpConfigException("Plusieurs configurations IP incompatibles");
        }
    }
    
    @Override
    public IpConfig[] getEthAdapterIPConf()
    {
        if (logger.isDebugEnabled()) logger.debug("getEthAdapterIPConf IN");
        try
        {
            // Any exception from getAdapterIpConfig, including BadIpConfigException for mismatched
            // lists, is caught below and turned into an empty array. A caller therefore sees the
            // same result for an error and for a failed native call.
            IpConfig[] ipConfigArray = getAdapterIpConfig(true);
            if (logger.isInfoEnabled()) logger.info("getEthAdapterIPConf, RETURN "+IpConfig.IpConfigArraytoString(ipConfigArray));
            return ipConfigArray;
            
        }
        catch(Exception e)
        {
            logger.error("getEthAdapterIPConf failed, RETURN IpConfig[0]", e);
            return new IpConfig[0];
        }
    }
    
    @Override
    public IpConfig[] getWifiAdapterIPConf()
    {
        if (logger.isDebugEnabled()) logger.debug("getWifiAdapterIPConf IN");
        try
        {
            IpConfig[] ipConfigArray = getAdapterIpConfig(false);
            if (logger.isInfoEnabled()) logger.info("getWifiAdapterIPConf, RETURN "+IpConfig.IpConfigArraytoString(ipConfigArray));
            return ipConfigArray;
        }
        catch (Exception e)
        {
            logger.error("getWifiAdapterIPConf failed, RETURN IpConfig[0]", e);
            return new IpConfig[0];
        }
    }
    
    @Override
    public String getEthMacAddress()
    {
        if (logger.isDebugEnabled()) logger.debug("getEthMacAddress IN");
        StringBuffer sbMACs = new StringBuffer();
        // bRet is only logged. The method returns whatever text the native call left in the
        // buffer, which is an empty string if nothing was appended.
        boolean      bRet   = NetworkJNI.getEthMacAddress(sbMACs);
        
        if (logger.isInfoEnabled()) logger.info("getEthMacAddress bRet is "+bRet+", RETURN "+sbMACs.toString());
        return sbMACs.toString();
    }
    
    @Override
    public String getWifiMacAddress()
    {
        if (logger.isDebugEnabled()) logger.debug("getWifiMacAddress IN");
        StringBuffer sbMACs = new StringBuffer();
        boolean      bRet   = NetworkJNI.getWifiMacAddress(sbMACs);
        
        if (logger.isInfoEnabled()) logger.info("getWifiMacAddress bRet is "+bRet+", RETURN "+sbMACs.toString());
        return sbMACs.toString();
    }
    
    @Override
    public String getWifiSSID()
    {
        if (logger.isDebugEnabled()) logger.debug("getWifiSSID IN");
        StringBuffer sbSSID= new StringBuffer();
        // As with the MAC getters, the success flag does not change the result; the SSID text is
        // returned as filled in, or empty.
        boolean      bRet   = NetworkJNI.getWifiSSID(sbSSID);
        
        if (logger.isInfoEnabled()) logger.info("getWifiSSID bRet is "+bRet+", RETURN "+sbSSID.toString());
        return sbSSID.toString();
    }
    
    @Override
    public String[] getEthAdapterDNSConf()
    {
        if (logger.isDebugEnabled()) logger.debug("getEthAdapterDNSConf IN");
        StringBuffer sbDNSs = new StringBuffer();
        boolean      bRet   = NetworkJNI.getEthAdapterDNSConf(sbDNSs);
        
        if (logger.isInfoEnabled()) logger.info("getEthAdapterDNSConf bRet is "+bRet+", RETURN "+sbDNSs.toString());
        return sbDNSs.toString().split("[;:]");
    }
    
    @Override
    public String[] getWifiAdapterDNSConf()
    {
        if (logger.isDebugEnabled()) logger.debug("getWifiAdapterDNSConf IN");
        StringBuffer sbDNSs = new StringBuffer();
        boolean      bRet   = NetworkJNI.getWifiAdapterDNSConf(sbDNSs);
        
        if (logger.isInfoEnabled()) logger.info("getWifiAdapterDNSConf bRet is "+bRet+", RETURN "+sbDNSs.toString());
        // Same parsing as the Ethernet DNS getter: ';' or ':' separate entries, and a false bRet
        // still returns the parsed buffer.
        return sbDNSs.toString().split("[;:]");
    }
    
    @Override
    public boolean enableEthAdapter()
    {
        if (logger.isDebugEnabled()) logger.debug("enableEthAdapter IN");
        boolean bRet = NetworkJNI.enableEthAdapter();
        if (logger.isInfoEnabled()) logger.info("enableEthAdapter RETURN "+bRet);
        return bRet;
    }
    
    @Override
    public boolean enableWifiAdapter()
    {
        if (logger.isDebugEnabled()) logger.debug("enableWifiAdapter IN");
        boolean bRet = NetworkJNI.enableWifiAdapter();
        if (logger.isInfoEnabled()) logger.info("enableWifiAdapter RETURN "+bRet);
        return bRet;
    }
    
    @Override
    public boolean setEthAdapterIPConf(boolean isAutoIP, String address,
            String mask, String gateway)
    {
        try
        {
            if (logger.isDebugEnabled()) logger.debug("setEthAdapterIPConf IN");
            // Wraps the three strings in an IpConfig and delegates to the IpConfig overload. Any
            // exception, whether from building the IpConfig or from the native call, makes this
            // return false without logging.
            boolean bRet = setEthAdapterIPConf(isAutoIP, new IpConfig(address, mask, gateway));
            if (logger.isInfoEnabled()) logger.info("setEthAdapterIPConf RETURN "+bRet);
            return bRet;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    @Override
    public boolean setEthAdapterIPConf(boolean isAutoIP, IpConfig ipConfig)
    {
        if (logger.isDebugEnabled()) logger.debug("setEthAdapterIPConf IN, isAutoIP:"+isAutoIP+", ipConfig:"+ipConfig.toString());
        // ipConfig must not be null, because its getters are called whatever the log level is.
        // isAutoIP and the three fields go to the native layer unchanged.
        boolean bRet =  NetworkJNI.setEthAdapterIPConf(isAutoIP, 
                                                       ipConfig.getAddress(), 
                                                       ipConfig.getMask(), 
                                                       ipConfig.getGateway());
        if (logger.isInfoEnabled()) logger.info("setEthAdapterIPConf RETURN "+bRet);
        return bRet;
        
    }
    
    @Override
    public boolean setWifiAdapterIPConf(boolean isAutoIP, String address,
            String mask, String gateway)
    {
        try
        {
            if (logger.isDebugEnabled()) logger.debug("setWifiAdapterIPConf IN");
            // Mirrors the Ethernet string overload. The values are wrapped in an IpConfig, and any
            // exception is swallowed and reported as false.
            boolean bRet = setWifiAdapterIPConf(isAutoIP, new IpConfig(address, mask, gateway));
            if (logger.isInfoEnabled()) logger.info("setWifiAdapterIPConf RETURN "+bRet);
            return bRet;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    
    @Override
    public boolean setWifiAdapterIPConf(boolean isAutoIP, IpConfig ipConfig)
    {
        if (logger.isDebugEnabled()) logger.debug("setWifiAdapterIPConf IN, isAutoIP:"+isAutoIP+", ipConfig:"+ipConfig.toString());
        // The native call receives the address, mask and gateway as separate strings, so a null
        // field is passed through as null.
        boolean bRet = NetworkJNI.setWifiAdapterIPConf(isAutoIP, 
                                                       ipConfig.getAddress(), 
                                                       ipConfig.getMask(), 
                                                       ipConfig.getGateway());
        if (logger.isInfoEnabled()) logger.info("setWifiAdapterIPConf RETURN "+bRet);
        return bRet;
    }
    
    
    @Override
    public boolean setEthAdapterDNSConf(String[] listeIpDns)
    {
        if (logger.isDebugEnabled()) logger.debug("setEthAdapterDNSConf IN,  listeIpDns:"+Arrays.toString(listeIpDns));
        StringBuffer sTemp = new StringBuffer();
        for(int i = 0; i<listeIpDns.length; i++)
        {
            sTemp.append(listeIpDns[i]);
            if (i+1<listeIpDns.length) sTemp.append(';');
        }
        boolean bRet = NetworkJNI.setEthAdapterDNSConf(sTemp.toString());
        if (logger.isInfoEnabled()) logger.info("setEthAdapterDNSConf RETURN "+bRet);
        return bRet;
    }
    
    @Override
    public boolean setWifiAdapterDNSConf(String[] listeIpDns)
    {
        if (logger.isDebugEnabled()) logger.debug("setWifiAdapterDNSConf IN, listeIpDns:"+Arrays.toString(listeIpDns));
        StringBuffer sTemp = new StringBuffer();
        // Same joining rule as setEthAdapterDNSConf, but the result goes to the Wi-Fi native
        // setter.
        for(int i = 0; i<listeIpDns.length; i++)
        {
            sTemp.append(listeIpDns[i]);
            if (i+1<listeIpDns.length) sTemp.append(';');
        }
        boolean bRet = NetworkJNI.setWifiAdapterDNSConf(sTemp.toString());
        if (logger.isInfoEnabled()) logger.info("setWifiAdapterDNSConf RETURN "+bRet);
        return bRet;
    }
    
    @Override
    public boolean getEthAdapterConnectionState()
    {
        // The connection state is the native boolean returned unchanged; unlike most methods here
        // it logs no entry message, only the result.
        boolean bRet = NetworkJNI.getEthAdapterConnectionState();
        if (logger.isInfoEnabled()) logger.info("getEthAdapterConnectionState RETURN "+bRet);
        return bRet;
        
    }
    @Override
    public boolean getWifiAdapterConnectionState()
    {
        // Wi-Fi counterpart of the Ethernet connection-state query, with the same direct
        // pass-through of the native result.
        boolean bRet = NetworkJNI.getWifiAdapterConnectionState();
        if (logger.isInfoEnabled()) logger.info("getWifiAdapterConnectionState RETURN "+bRet);
        return bRet;
        
    }

}
