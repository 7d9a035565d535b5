package boxes.data.proxyliveboxfactory;

import boxes.data.LiveBox;
import boxes.data.exception.BoxException;

/**
 * Base of the Livebox factories. Provides default implementations of the
 * static factory methods and the conversions between Livebox kind codes
 * and their string values.
 *
 */
class LiveBoxFactoryAbstract implements ILiveBoxFactory
{
	  /**
     * A method to check if authentication works throught the use
     * of the Livebox website.
     *
     *
     * @param address    the IP address of the Livebox
     * @param login      the login to authenticate if necessary
     * @param password   the password corresponding to the login
     *
     * @return true if a doAuthentication worked. False otherwise.
     *
     */
    public static boolean checkAuthent(String address,
                                       String login,
                                       String password) throws BoxException
    {
        // Default for any factory that declares no checkAuthent of its own. It always reports
        // false, like the other defaults here (0, "UNKNOWN Livebox", null).
        return false;
    }

    /**
     * Give the string value of the match Livebox kindof code
     */
    public static String getKindOfLiveboxAsString(int code)
    {
        // Linear search in LiveBoxAllBUFactory.allKindOfLivebox. The name is taken from
        // allKindOfLivebox_String at the same index, so both arrays must list kinds in the same
        // order and length. On duplicate codes the first wins. Example: a code found at index 3
        // returns allKindOfLivebox_String[3].
        int i = 0;
        for (; i < LiveBoxAllBUFactory.allKindOfLivebox.length; i = i+1)
        {
            if (LiveBoxAllBUFactory.allKindOfLivebox[i] == code)
            {
                break;
            }
        }
        String res = "UNKNOWN Livebox"; //$NON-NLS-1$
        // With no match, i ends equal to the array length, and "UNKNOWN Livebox" is kept.
        if (i < LiveBoxAllBUFactory.allKindOfLivebox.length)
        {
            res = LiveBoxAllBUFactory.allKindOfLivebox_String[i];
        }

        return res;
    }
    /**
     * Give the match code of an Orange Livebox kind
     */
    public static int getKindOfLiveboxAsInt(String str)
    {
        // Reverse lookup on the unqualified arrays. An unmatched or null str gives 0, the unknown
        // code. A null entry in the string array throws NullPointerException before any later
        // entry is compared.
        int i = 0;
        for (; i < allKindOfLivebox_String.length; i = i+1)
        {
            if (allKindOfLivebox_String[i].equals(str))
            {
                break;
            }
        }
        int res = 0;
        if (i < allKindOfLivebox_String.length)
        {
            res = allKindOfLivebox[i];
        }

        return res;
    }

    public static int kindOfLivebox(String address,
                                    String login,
                                    String password) throws BoxException
    {
        return 0;
    }

    public static String kindOfLiveboxAsString(String address,
                                    String login,
                                    String password) throws BoxException
    {
        return "UNKNOWN Livebox";
    }

    /**
     * A method to check if the pointed box is really a Livebox or not
     *
     * @param address    the IP address of the Livebox
     * @param login      the login to authenticate if necessary
     * @param password   the password corresponding to the login
     *
     * @return true if the pointed box is really a Livebox
     */
    public static boolean isLivebox(String address,
                                    String login,
                                    String password) throws BoxException
    {
        return false;
    }

    /**
     * A method to check if the pointed box really is a specific Livebox
     *
     * @param address    the IP address of the Livebox
     * @param login      the login to authenticate if necessary
     * @param password   the password corresponding to the login
     * @param kind of Livebox
     *
     * @return true if the pointed box is really a Livebox
     */
    public static boolean isLivebox(String address,
                                    String login,
                                    String password,
                                    int kind) throws BoxException
    {
        return false;
    }

    public static void doBasicAuthentication(String login,
                                             String password)
    {
        // Should be implemented in the subclasses/children
    }

    /**
     * Returns the initialized appropriate LiveBox object or null if it is not
     * a LiveBox
     *
     */
    public static LiveBox getLiveBox_internal(String address,
                                              String login,
                                              String password) throws BoxException
    {
        // Should be implemented in the subclasses/children
        return null;
    }

    /**
     * Returns the initialized appropriate LiveBox object or null if it is not
     * a LiveBox of the specified kind
     *
     */
    public static LiveBox getLiveBox_internal(String address,
                                              String login,
                                              String password,
                                              int kind) throws BoxException
    {
        // Should be implemented in the subclasses/children
        return null;
    }

} // End of class LiveBoxFactoryAbstract
