package velvefen.sicc.device.problem;

import java.util.ArrayList;

/**
 * The problem codes a device reports.
 */
public class ProblemList extends ArrayList<Integer> {
	public static ProblemList getProblemList() {
		return new ProblemList();
	}
}
