/*
 * Catalogue of box kinds as interface constants, each kind an int code paired with a display
 * string. Interface fields are implicitly public static final, so they are read without any
 * instance. The two arrays at the end list the kinds in the same order, entry for entry, so a
 * position in one picks the matching entry in the other.
 */
package boxes.data.proxyliveboxfactory;

public interface ILiveBoxFactory {

	/**
	 * UNKNOWN is a code and label but appears in neither array, so anything that walks the arrays
	 * never yields it.
	 */
	public int UNKNOWN = 0;
	public String UNKNOWN_STRING = "UNKNOWN Livebox";

	/**
	 * Codes do not follow declaration order (1, 21, 5, 9, 14, …), and nothing here checks that
	 * they are unique, so a new value has to be compared against every existing one.
	 */
	public int LIVEBOX_1_SAGEM = 1;
	public String LIVEBOX_1_SAGEM_STRING = "Livebox SAGEM";

	/**
	 * Value 21 is also used by LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1_BE, so the number 21 alone
	 * cannot tell these two kinds apart.
	 */
	public int LIVEBOX_AMEA_SAGEM = 21;
	public String LIVEBOX_AMEA_SAGEM_STRING = "Livebox AMEA SAGEM";

	public int LIVEBOX_1_SAGEM_39 = 5;
	public String LIVEBOX_1_SAGEM_39_STRING = "Livebox SAGEM 3.9";

	public int LIVEBOX_1_SAGEM_310 = 9;
	public String LIVEBOX_1_SAGEM_310_STRING = "Livebox SAGEM 3.10";

	public int LIVEBOX_2_SAGEM = 14;
	public String LIVEBOX_2_SAGEM_STRING = "Livebox 2 SAGEM Step 1/1.1";

	public int LIVEBOX_2_SAGEM_PRO_SPAIN = 11;
	public String LIVEBOX_2_SAGEM_PRO_SPAIN_STRING = "Livebox SAGEM PRO V2 SPAINISH";
	
	public int LIVEBOX_2_SAGEM_PRO = 6;
	public String LIVEBOX_2_SAGEM_PRO_STRING = "Livebox SAGEM PRO V2 A5";

	public int LIVEBOX_2_SAGEM_PRO_A6 = 12;
	public String LIVEBOX_2_SAGEM_PRO_A6_STRING = "Livebox SAGEM PRO V2 A6";

	public int LIVEBOX_2_SAGEM_PRO_A7 = 16;
	public String LIVEBOX_2_SAGEM_PRO_A7_STRING = "Livebox SAGEM PRO V2 A7";

	public int LIVEBOX_1_INVENTEL = 2;
	public String LIVEBOX_1_INVENTEL_STRING = "Livebox INVENTEL";

	public int LIVEBOX_1_PRO = 3;
	public String LIVEBOX_1_PRO_STRING = "Livebox PRO";

	public int LIVEBOX_MINI = 4;
	public String LIVEBOX_MINI_STRING = "Livebox Mini 7.1";
	
	public int LIVEBOX_MINI_72 = 8;
	public String LIVEBOX_MINI_72_STRING = "Livebox Mini 7.2";

	/**
	 * Declared here but left out of both arrays, as is ZTEZX10W300_MODEM below.
	 */
	public int SPEEDTOUCH_MODEM = 7;
	public String SPEEDTOUCH_MODEM_STRING = "SpeedTouch Modem";

	public int LIVEBOX_1_INVENTEL_310 = 10;
	public String LIVEBOX_1_INVENTEL_310_STRING = "Livebox INVENTEL 3.10";

	public int ZTEZX10W300_MODEM = 13;
	public String ZTEZX10W300_MODEM_STRING = "ZTE ZX10 W300 Modem";

	public int LIVEBOX_1_SAGEM_POLISH = 15;
	public String LIVEBOX_1_SAGEM_POLISH_STRING = "Livebox SAGEM POLISH";

	public int LIVEBOX_1_SAGEM_POLISH_39 = 18;
	public String LIVEBOX_1_SAGEM_POLISH_39_STRING = "Livebox SAGEM POLISH 3.9";

	public int LIVEBOX_1_SAGEM_POLISH_310 = 27;
	public String LIVEBOX_1_SAGEM_POLISH_310_STRING = "Livebox SAGEM POLISH 3.10";

	public int LIVEBOX_2_SAGEM_STEP2 = 17;
	public String LIVEBOX_2_SAGEM_STEP2_STRING = "Livebox 2 SAGEM Step 2";

	public int LIVEBOX_MINI_721 = 19 ;
	public String LIVEBOX_MINI_721_STRING = "Livebox Mini 7.2.1";

	public int LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1 = 20;
	public String LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1_STRING = "Livebox 2 SAGEM Step 2 (after 6813B0)";

	/**
	 * Same number as LIVEBOX_AMEA_SAGEM; both are listed in allKindOfLivebox, so that array holds
	 * 21 twice with two different labels beside it.
	 */
	public int LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1_BE = 21;
	public String LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1_BE_STRING = "Livebox 2 SAGEM Step 2 BE";

	public int LIVEBOX_2_STEP3 = 22;
	public String LIVEBOX_2_STEP3_STRING = "Livebox 2 Step 3";
	
	public int LIVEBOX_1_SAGEM_SWISS_39 = 23;
	public String LIVEBOX_1_SAGEM_SWISS_39_STRING = "Livebox SAGEM SWISS 3.9";
	
	public int BABYLIVEBOX_ZYXEL_SWISS = 24;
	public String BABYLIVEBOX_ZYXEL_SWISS_STRING = "Baby LiveBox ZyXEL SWISS";
	
	public int ASTORIA_YACOM_ADOPTED_LIVEBOX = 25;
	public String ASTORIA_YACOM_ADOPTED_LIVEBOX_STRING = "Astoria Yacom Spanish adopted LiveBox";

	public int ARCADYAN_LIVEBOX = 30;
	public String ARCADYAN_LIVEBOX_STRING = "Arcadyan Spanish LiveBox";

	public int FAST2604 = 28;
	public String FAST2604_STRING = "Sagem Spanish Modem";	
	
	/**
	 * Listed twice in each array, at positions 7 and 10 counting from zero, so a walk over either
	 * array meets this kind twice.
	 */
	public int LIVEBOX_1_INVENTEL_311 = 26;
	public String LIVEBOX_1_INVENTEL_311_STRING = "Livebox INVENTEL 3.11";
	
	public int LIVEBOX_3_SAGEM_PRO = 29;
	public String LIVEBOX_3_SAGEM_PRO_STRING = "Livebox SAGEM PRO V3";
	
	public int LIVEBOX_1_INVENTEL_BE = 31;
	public String LIVEBOX_1_INVENTEL_BE_STRING = "Livebox INVENTEL Mobistar";

	
	/**
	 * 31 entries. The reference is final but the elements are not, so writing into this shared
	 * array changes it for every user.
	 */
	public int[] allKindOfLivebox = { 
			LIVEBOX_1_SAGEM, 
			LIVEBOX_AMEA_SAGEM, 
			LIVEBOX_1_SAGEM_POLISH,
			LIVEBOX_1_SAGEM_POLISH_39,
			LIVEBOX_1_SAGEM_POLISH_310,
			LIVEBOX_1_SAGEM_39, 
			LIVEBOX_1_SAGEM_310,
			LIVEBOX_1_INVENTEL_311,
			LIVEBOX_1_INVENTEL,
			LIVEBOX_1_INVENTEL_310,
			LIVEBOX_1_INVENTEL_311,
			LIVEBOX_1_PRO, 
			LIVEBOX_2_SAGEM,
			LIVEBOX_2_SAGEM_STEP2, 
			LIVEBOX_2_SAGEM_PRO, 
			LIVEBOX_2_SAGEM_PRO_SPAIN,
			LIVEBOX_2_SAGEM_PRO_A6,
			LIVEBOX_2_SAGEM_PRO_A7,
			LIVEBOX_MINI, 
			LIVEBOX_MINI_72,
			LIVEBOX_MINI_721,
			LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1,
			LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1_BE,
			LIVEBOX_2_STEP3,
			LIVEBOX_1_SAGEM_SWISS_39, 
			BABYLIVEBOX_ZYXEL_SWISS, 
			ASTORIA_YACOM_ADOPTED_LIVEBOX,
			FAST2604, 
			LIVEBOX_3_SAGEM_PRO,
			ARCADYAN_LIVEBOX,
			LIVEBOX_1_INVENTEL_BE
	};

	/**
	 * Must keep the same length and order as allKindOfLivebox: entry 0 is "Livebox SAGEM" for code
	 * 1, entry 1 is "Livebox AMEA SAGEM" for code 21, and so on through entry 30.
	 */
	public String[] allKindOfLivebox_String = { 
			LIVEBOX_1_SAGEM_STRING, 
			LIVEBOX_AMEA_SAGEM_STRING, 
			LIVEBOX_1_SAGEM_POLISH_STRING,
			LIVEBOX_1_SAGEM_POLISH_39_STRING,
			LIVEBOX_1_SAGEM_POLISH_310_STRING,
			LIVEBOX_1_SAGEM_39_STRING, 
			LIVEBOX_1_SAGEM_310_STRING, 
			LIVEBOX_1_INVENTEL_311_STRING,
			LIVEBOX_1_INVENTEL_STRING, 
			LIVEBOX_1_INVENTEL_310_STRING,
			LIVEBOX_1_INVENTEL_311_STRING,
			LIVEBOX_1_PRO_STRING, 
			LIVEBOX_2_SAGEM_STRING,
			LIVEBOX_2_SAGEM_STEP2_STRING, 
			LIVEBOX_2_SAGEM_PRO_STRING, 
			LIVEBOX_2_SAGEM_PRO_SPAIN_STRING,
			LIVEBOX_2_SAGEM_PRO_A6_STRING,
			LIVEBOX_2_SAGEM_PRO_A7_STRING,
			LIVEBOX_MINI_STRING, 
			LIVEBOX_MINI_72_STRING,
			LIVEBOX_MINI_721_STRING,
			LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1_STRING,
			LIVEBOX_2_SAGEM_STEP2_UPPER_THAN_RC1_BE_STRING,
			LIVEBOX_2_STEP3_STRING,
			LIVEBOX_1_SAGEM_SWISS_39_STRING, 
			BABYLIVEBOX_ZYXEL_SWISS_STRING, 
			ASTORIA_YACOM_ADOPTED_LIVEBOX_STRING, 
			FAST2604_STRING, 
			LIVEBOX_3_SAGEM_PRO_STRING,
			ARCADYAN_LIVEBOX_STRING,
			LIVEBOX_1_INVENTEL_BE_STRING
	};
}
