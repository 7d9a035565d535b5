package boxes.data;

import boxes.data.exception.BadConfigFileException;
import boxes.data.exception.BoxException;
import boxes.data.exception.NotYetImplementedException;

import java.util.List;
import java.util.Set;

/**
 * This is the interface defining livebox commands. Use this interface JavaBeans property editor and method invokers.
 */
public interface Commands
{

    /**
     * Setter for the Internet access mode. The mode is a free-form String, so the implementation
     * decides which values are accepted. As with the documented setters here, false means the
     * operation failed, and BoxException covers errors raised while talking to the box.
     */
    boolean setInternetAccessMode(String accessMode) throws BoxException;

    /**
     * Modify the Internet connection login AND password information
     * 
     * @param login login for Internet access
     * @param pass password for Internet access
     * @return false if operation fails<br>
     *         true if login and password are correctly changed<br>
     *         Note that modification will be effective only after reboot
     * @throws BoxException 
     */
    boolean setInternetAccount(String login, String pass) throws BoxException;

    /**
     * Activate or deactivate Internet connection
     * 
     * @param b flag that indicates (true) or not (false) if there is Internet connection
     * @return false if operation fails<br>
     *         true if modification is correct<br>
     *         Note that modification will be effective only after reboot
     */
    boolean setEnabledInternet(boolean b) throws BoxException;

    /**
     * Release and request a new WAN IP to the BRAS
     */
    boolean reInitializeConnection() throws BoxException;

    /**
     * Waits for the box to report an Internet connection, giving up after timeout.
     * InventelLiveBoxBE names this parameter timeoutInSecond, so the value is read as seconds
     * there, not milliseconds.
     */
    boolean waitForInternetConnection(int timeout) throws BoxException;

    /**
     * Combined form of setInternetAccount and waitForInternetConnection. The timeout uses the same
     * unit as waitForInternetConnection (seconds in InventelLiveBoxBE). Keep the single steps and
     * this combined one consistent when changing either, because setInternetAccount notes that new
     * credentials only take effect after a reboot.
     */
    boolean setInternetAccountAndWaitForConnexion(String login, String pass, int timeout) throws BoxException;

    /**
     * Add a new MAC address in Wi-fi MAC address filtering table
     * 
     * @param address MAC address of the host station to authorize<br>
     *            The address must have the following form: XX-XX-XX-XX-XX-XX
     * @return false if operation fails<br>
     *         true if address is correctly added in the WiFi MAC filtering table<br>
     */
    boolean addMACAddress(String address) throws BoxException;

    /**
     * Remove a MAC address from the Wi-Fi MAC address filtering list
     * 
     * @param addr MAC address to remove from the WiFi filtering table
     * @return false if operation fails<br>
     *         true if address is correctly removed in the WiFi MAC filtering table<br>
     */
    boolean removeMACAddress(String addr) throws BoxException;

    /**
     * Allows to activate wifi and connect to livebox, in the case of it lost connexion
     * 
     * @param b flag that indicates (true) or not (false) if Livebox has wi-fi
     * @return false if operation fails<br>
     *         true if WiFi is correctly modified
     * @throws BoxException 
     */
    boolean setEnabledWifi(boolean b) throws BoxException;

    /**
     * Set the mode used for Wi-Fi MAC address access filtering
     * 
     * @param mode mode to be used:<br>
     *            0 : no filtering<br>
     *            1 : disable all address except those in the filtering list<br>
     *            2 : block addresses in the filtering list
     * @return false if operation fails<br>
     *         true if mode is correctly used or not
     * @throws BoxException 
     */
    boolean setEnabledWifiMACFilter(int mode) throws BoxException;

    /**
     * Modify the SSID broadcast flag of the wi-fi network
     * 
     * @param b flag that indicates (true) or not (false) if SSID broadcast must be done
     * @return false if operation fails<br>
     *         true if wi-fi SSID broadcast is correctly modified
     * @see setWifiParameters
     * @throws BoxException 
     */
    boolean setEnabledWifiSSIDBroadcast(boolean b) throws BoxException;

    /**
     * Set all the Wi-Fi parameters.<br>
     * This is like using Livebox Wi-Fi configuration page and applying configuration.<br>
     * 
     * @return false if operation fails<br>
     *         true if all WiFi parameters are correctly modified
     * @throws BoxException 
     */
    boolean setWiFiParameters(String ssid, String channel, String encryptionKey, String wirelessMode, String authenticationMode, String cryptoMode, String isBroadCastOn, String txtPowerLevel, String isEnableWifi, String level) throws BoxException;

    /**
     * Activate or deactivate DHCP server
     * 
     * @param b indicates (true) or not (false) if DHCP server is used
     * @return false if operation fails<br>
     *         true if the DHCP activation/deactivation is correctly modified <br>
     *         Note that modification will be effective only after reboot
     * @throws BoxException 
     */
    boolean setEnabledDHCPServer(boolean b) throws BoxException;

    /**
     * Activate or desactivate IPTV
     * 
     * @param b indicates (true) or not (false) if IPTV is used
     * @return false if operation fails<br>
     *         true if the IPTV activation/desactivation is correctly modified <br>
     *         Note that modification will be effective only after reboot
     * @throws BoxException 
     */
    boolean setEnabledTV(boolean b) throws BoxException;

    /**
     * Activate or desactivate appropriate routing table and iptables for IPTV, when using the yellow port of the Livebox
     * 
     * @param b indicates (true) or not (false) if IPTV is used
     * @return false if operation fails<br>
     *         true if management is correctly done <br>
     *         Note that modification will be effective only after reboot
     * @throws BoxException 
     */
    boolean setEnableAutoConfYellowPort(boolean b) throws BoxException;

    /**
     * Allows to choose the IPTV forwarding mode this can be bridge-mode OR multicast-tunnelling.
     * 
     * @param mode indicates bridge-mode:0, multicast-tunnelling:1
     * @return false if operation fails<br>
     *         true if the IPTV activation/desactivation is correctly modified <br>
     *         Note that modification will be effective only after reboot
     * @throws BoxException 
     */
    boolean setEnabledTVForwardingMode(int mode) throws BoxException;

    /**
     * Activate or desactive Visiophone
     * 
     * @param b flag that indicates (true) or not (false) if visio is used
     * @return false if operation fails<br>
     *         true if Vistiophone flag is correctly modified<br>
     *         Note that modification will be effective only after reboot
     * @throws BoxException 
     */
    boolean setEnabledVisio(boolean b) throws BoxException;

    /**
     * Reset the Livebox
     * 
     * @return false if operation fails<br>
     *         true if Livebox is reseted (and will be up again...)
     * @throws BoxException 
     */
    boolean reset() throws BoxException;

    /**
     * Reboot the Livebox
     * 
     * @return false if operation fails<br>
     *         true if Livebox is rebooted (and will be up again...)
     * @throws BoxException 
     */
    boolean reboot() throws BoxException;

    /**
     * Save the current Livebox configuration in flash memory
     * This avoid to lose Livebox functioning with a reboot
     * 
     * @return false if operation fails<br>
     *         true if Livebox configuration is OK
     * @throws BoxException 
     */
    boolean saveInFlash() throws BoxException;

    /**
     * This method upgrade firmware
     * 
     * @return false if operation fails<br>
     *         true if new Livebox firmware is OK
     * @throws BoxException 
     */
    boolean upgradeFirmware() throws BoxException;

    /**
     * Saves the Livebox configuration in a file
     * 
     * @param filename name of the Livebox backup file
     * @return false if operation fails<br>
     *         true if backup is correctly done
     * @throws BoxException 
     */
    boolean backupToFile(String filename) throws BoxException, NotYetImplementedException;

    /**
     * Reads the Livebox configuration from a file
     * @param url location of the backup file on a web server
     * @return false if operation fails<br>
     *         true if configuration file is correctly read
     * @throws BoxException 
     */
    boolean restoreFromFile(String url) throws BoxException, BadConfigFileException, NotYetImplementedException;

    /**
     * This method is used to active a CPT tone on a specified dect handset.
     * @param devicePath path in the data model to the concerned handset
     * @param tone requested tone
     * @return false if operation fails<br>
     *         true if CPT tone is played
     * @throws BoxException 
     */
    boolean activateVoIPTone(String devicePath, String tone) throws BoxException;

    /**
     * This method test the fixed line, it checks it by playing a tone trought the fixed line.
     * @return false if operation fails<br>
     *         true if Fixed Line is OK
     * @throws BoxException 
     */
    boolean runPOTSAudioTest() throws BoxException;

    /**
     * This method checks the cordeless base vocal pass by playing a loop
     * @return false if operation fails<br>
     *         true if the voice works
     * @throws BoxException 
     */
    boolean runDECTAudioTest() throws BoxException;

    /**
     * This method enables the activation of the fixedline ringing test
     * @return false if operation fails<br>
     *         true if the fixed line rings
     * @throws BoxException 
     */
    boolean runPOTSRingTest() throws BoxException;

    /**
     * This method checks the ringing of one or more fixed lines
     * @return false if operation fails<br>
     *         true if the fixed line rings
     * @throws BoxException 
     */
    boolean runPhoneRingingTest() throws BoxException;

    /**
     * Indicates if a specified command is supported by a particular derivation of livebox
     * @return true if command is supported
     */
    boolean isCommandSupported(String cmdName);

    /**
     * Disconnect the livebox connection to end the CMAPI session
     */
    void disconnect();

    /**
     * Allows to unmount a disconnected USB device or a ejectable CD or DVD
     * @param volumeName
     * @return True if the unmounted operation is OK
     * @throws BoxException 
     */
    boolean unmountUSBDevice(String volumeName) throws BoxException;

    /**
     * Allows to clear all disconnected USB device list.
     * @return True if the operation is OK
     * @throws BoxException 
     */
    boolean clearAllDisconnectedUSBDevice() throws BoxException;

    /**
     * Allows to modify the PinCode of the HSDPA key.<br>
     * To run this method, HSDPA must be activated
     * @param oldPinCode
     * @param newPinCode
     * @return True if operation is correctly executed
     * @throws BoxException 
     */
    boolean changeHSDPAPinCode(String oldPinCode, String newPinCode) throws BoxException;

    /**
     * Allows to enable or disable HSDPA key
     * @param enable
     * @return false if operation fails<br>
     *         true if the HSDPA enabled/disabled is correctly modified 
     * @throws BoxException 
     */
    boolean setEnabledHSDPA(boolean enable) throws BoxException;

    /**
     * Allows to set the Audiphone activation (Audiphone support)
     * @param enable
     * @return if the status of audiphone is set
     * @throws BoxException 
     */
    boolean setAudiphoneActivate(boolean enable) throws BoxException;

    /**
     * Allows to activate or desactivate the Audiphone sender (Audiphone support)
     * @param sender
     * @return if the sending mode of audiphone is set
     * @throws BoxException 
     */
    boolean setAudiphoneSendingMode(boolean sender) throws BoxException;

    /**
     * Allows to get the Audiphone service availability tickets (Audiphone support)
     * @return list of tickets
     * @throws BoxException 
     */
    List<String> getAudiphoneServiceAvailabilityTickets() throws BoxException;

    /**
     * Allows to get the Audiphone call QoS tickets
     * @return list of tickets
     * @throws BoxException 
     */
    List<String> getAudiphoneCallQoSTickets() throws BoxException;

    /**
     * Check if the BU is correctly set.<br>
     * @return true if the BU is correctly set
     * @throws BoxException 
     */
    boolean isGoodBu() throws BoxException;

    /**
    * Indicates the hosts known by the livebox
    * @return a set of hosts
    * @throws BoxException 
    */
    Set<Host> getHosts() throws BoxException;

    /**
    * Indicates the wi-fi schedule
    * @return a set of wi-fi schedule entries
    * @throws BoxException 
    */
    Set<WifiSchedulerActivationEntry> getWiFiScheduleEntries() throws BoxException;

    /**
    * Remove a host station from the network browser
    * @return if the host is removed
    * @throws BoxException 
    */
    boolean removeHost(String host) throws BoxException;

    /**
    * This method enables or disables UPnP IGD
    * @return if UPnP is set
    * @throws BoxException 
    */
    boolean setEnabledUPnPIGD(boolean b) throws BoxException;

    /**
     * Unlike most commands here, this one declares no BoxException. An implementation therefore
     * cannot report a box error as a checked exception and must return false instead.
     */
    boolean getDataDumpTree(String rootPath);

    /**
    * Check the number of hosts connected to the livebox
    * @return true or false
    * @throws BoxException 
    */
    boolean checkNumberOfHost() throws BoxException;

    /**
     * Takes no argument, so the implementation fixes which data model paths are checked, not the
     * caller.
     */
    boolean checkPathEntryInDataModel() throws BoxException;

    /**
     * Follows the setEnabled convention of this interface: true enables RTC VoIP routing, false
     * disables it, and the result reports whether the change was applied.
     */
    boolean setEnabledRTCVoIPRouting(boolean b) throws BoxException;

    /**
     * Returns only a boolean, so whatever profile is detected is not passed back to the caller
     * through this method.
     */
    boolean internetProfileDetection() throws BoxException;

    /**
     * Declares no BoxException, so a rejected data model can only show up as false.
     * ICMAPILiveBox.setDataModelKind documents the CMAPI kinds as 0 = unknown, 1 = extended, 2 =
     * customer.
     */
    boolean setDataModelToUse(int dataModel);

    /**
     * Every port and count is passed as a String, so parsing and range checks belong to the
     * implementation (TCP/UDP ports lie in 0..65535). portExternalMin and portExternalMax bound
     * the external port range. activation states whether the new rule starts enabled.
     */
    boolean addNatPatRuleEntry(String bridgeReferenceName, String strSetPublicPort, String internalClient, String portExternalMin, String portExternalMax, String portMapNb, String destinationMac, boolean activation) throws BoxException;

    /**
     * Identifies the rule by its number, passed as a String. Failure is reported through the
     * boolean or BoxException.
     */
    boolean deleteNatPatRule(String natPatRuleNum) throws BoxException;

    /**
     * Returns all rules as one String rather than a collection, and declares no checked exception.
     * Callers must parse the text themselves and cannot tell a box error apart through an
     * exception.
     */
    String getNatPatRules();
}
