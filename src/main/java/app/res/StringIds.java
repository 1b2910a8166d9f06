/*
 * Holds nineteen public static int string identifiers, stringA to stringS, listed in ascending
 * order. The fields are not final, so any code can reassign them.
 */
package app.res;

public abstract class StringIds {

	public static int stringA = 2131427328;
	public static int stringB = 2131427330;
	public static int stringC = 2131427331;
	public static int stringD = 2131427333;
	public static int stringE = 2131427339;
	public static int stringF = 2131427340;
	public static int stringG = 2131427341;
	public static int stringH = 2131427342;
	public static int stringI = 2131427343;
	public static int stringJ = 2131427344;
	public static int stringK = 2131427345;
	public static int stringL = 2131427346;
	public static int stringM = 2131427347;
	public static int stringN = 2131427349;
	public static int stringO = 2131427350;
	public static int stringP = 2131427351;
	public static int stringQ = 2131427352;
	public static int stringR = 2131427353;
	public static int stringS = 2131427542;

}
