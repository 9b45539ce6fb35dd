package velvefen.sicc.communication.united;

public class UnitedParams {
	public static int port=4210;

	static final int companyVelvefen=1;
	static final int modelBoiler20=20;

	/**
	 * The raw resource name of a known model, null for any other.
	 */
	public static String getModelName(int company, int model) {
		if(company==companyVelvefen && model==modelBoiler20) return "boiler20";
		return null;
	}
}
