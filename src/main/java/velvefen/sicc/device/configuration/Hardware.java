/*
 * Holds the company and model codes that select a model's resources, such as company 1, model 20.
 */
package velvefen.sicc.device.configuration;

public class Hardware {
	int company;
	int model;

	public Hardware(int company, int model) {
		this.company=company;
		this.model=model;
	}

	public int getCompany() {
		return company;
	}

	public int getModel() {
		return model;
	}
}
