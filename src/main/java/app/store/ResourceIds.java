/*
 * Holds seven fixed public int arrays of ids with no behavior, and some ids appear in more than
 * one array.
 */
package app.store;

public final class ResourceIds
{
	public static final int[] ATTR_IDS_A = new int[] {
		 2130837575,
		 2130837576,
		 2130837577,
		 2130837578,
	};

	/**
	 * ATTR_IDS_B shares several ids with ATTR_IDS_E, ATTR_IDS_F and ATTR_IDS_G.
	 */
	public static final int[] ATTR_IDS_B = new int[] {
		 16842948,
		 16842964,
		 2130837571,
		 2130837632,
		 2130837701,
		 2130837714,
		 2130837732,
		 2130837741,
		 2130837742,
	};

	/**
	 * ATTR_IDS_C and ATTR_IDS_D each hold one id.
	 */
	public static final int[] ATTR_IDS_C = new int[] {
		 2130837654,
	};

	public static final int[] ATTR_IDS_D = new int[] {
		 2130837672,
	};

	public static final int[] ATTR_IDS_E = new int[] {
		 16842964,
		 2130837571,
		 2130837651,
		 2130837674,
		 2130837726,
		 2130837742,
		 2130837796,
	};

	/**
	 * ATTR_IDS_F is the largest array, with fifteen ids.
	 */
	public static final int[] ATTR_IDS_F = new int[] {
		 16842901,
		 16842904,
		 16842964,
		 2130837579,
		 2130837643,
		 2130837644,
		 2130837645,
		 2130837646,
		 2130837647,
		 2130837648,
		 2130837673,
		 2130837725,
		 2130837726,
		 2130837783,
		 2130837792,
	};

	public static final int[] ATTR_IDS_G = new int[] {
		 16842964,
		 2130837624,
		 2130837625,
		 2130837626,
		 2130837726,
	};

}
