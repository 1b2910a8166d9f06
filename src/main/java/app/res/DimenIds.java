/*
 * Holds three public static int identifiers grouped as dimension ids.
 */
package app.res;

public abstract class DimenIds {

	public static int dimenA = 2131755483;
	public static int dimenB = 2131755495;
	public static int dimenC = 2131755496;

}
