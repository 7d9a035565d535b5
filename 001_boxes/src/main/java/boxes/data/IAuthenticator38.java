package boxes.data;

/**
 * The public methods of Authenticator38.
 */
public interface IAuthenticator38 {

	/** initiate the authenticator by setting it to default */
	public void setDefaultAuthenticator();

	public IAuthenticator38 getMe();

	public void setMe(IAuthenticator38 me);

	public LiveBox getCurrentLivebox();

	public void setCurrentLivebox(LiveBox currentLivebox);
}
