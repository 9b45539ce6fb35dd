/*
 * Identifies a plan by an integer id; empty_plan has id 0 and plans is a shared static set.
 */
package velvefen.sicc.device.boiler.plan;

import java.util.HashSet;

public class Plan {
	public static final Plan empty_plan=new Plan(0);
	/** The plans the app knows. */
	public static HashSet<Plan> plans=new HashSet<Plan>();

	int id;

	public Plan(int id) {
		this.id=id;
	}

	public int getID() {
		return id;
	}
}
