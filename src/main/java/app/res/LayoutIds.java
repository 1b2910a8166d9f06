/*
 * Holds thirty-six public static int layout identifiers, split into an upper-letter group and a
 * lower-letter group. The fields are not final, so any code can reassign them at runtime, and the
 * abstract class is only a holder for the values.
 */
package app.res;

public abstract class LayoutIds {

	/**
	 * Ten upper-letter ids, A to J, in ascending order; every value is greater than any
	 * lower-letter id.
	 */
	public static int layoutUpperA = 2130903586;
	public static int layoutUpperB = 2130903698;
	public static int layoutUpperC = 2130903730;
	public static int layoutUpperD = 2130903732;
	public static int layoutUpperE = 2130903751;
	public static int layoutUpperF = 2130903752;
	public static int layoutUpperG = 2130903782;
	public static int layoutUpperH = 2130903873;
	public static int layoutUpperI = 2130903913;
	public static int layoutUpperJ = 2130903914;

	/**
	 * Twenty-six lower-letter ids, A to Z, in ascending order, ending just below layoutUpperA.
	 */
	public static int layoutLowerA = 2130903042;
	public static int layoutLowerB = 2130903043;
	public static int layoutLowerC = 2130903045;
	public static int layoutLowerD = 2130903049;
	public static int layoutLowerE = 2130903050;
	public static int layoutLowerF = 2130903064;
	public static int layoutLowerG = 2130903068;
	public static int layoutLowerH = 2130903071;
	public static int layoutLowerI = 2130903072;
	public static int layoutLowerJ = 2130903078;
	public static int layoutLowerK = 2130903079;
	public static int layoutLowerL = 2130903080;
	public static int layoutLowerM = 2130903094;
	public static int layoutLowerN = 2130903158;
	public static int layoutLowerO = 2130903178;
	public static int layoutLowerP = 2130903231;
	public static int layoutLowerQ = 2130903233;
	public static int layoutLowerR = 2130903234;
	public static int layoutLowerS = 2130903235;
	public static int layoutLowerT = 2130903236;
	public static int layoutLowerU = 2130903252;
	public static int layoutLowerV = 2130903320;
	public static int layoutLowerW = 2130903340;
	public static int layoutLowerX = 2130903345;
	public static int layoutLowerY = 2130903461;
	public static int layoutLowerZ = 2130903585;

}
