/*
 * Holds forty-one public static int view identifiers, split into fifteen upper-letter and
 * twenty-six lower-letter fields. The fields are not final, so any code that imports the class can
 * reassign them.
 */
package app.res;

public abstract class ViewIds {

	/**
	 * Upper-letter ids A to O ascend from viewUpperA, which is exactly one more than viewLowerZ,
	 * so the two groups form one ordered run.
	 */
	public static int viewUpperA = 2131231444;
	public static int viewUpperB = 2131231446;
	public static int viewUpperC = 2131231449;
	public static int viewUpperD = 2131231453;
	public static int viewUpperE = 2131231487;
	public static int viewUpperF = 2131231503;
	public static int viewUpperG = 2131231516;
	public static int viewUpperH = 2131231552;
	public static int viewUpperI = 2131231553;
	public static int viewUpperJ = 2131231578;
	public static int viewUpperK = 2131231579;
	public static int viewUpperL = 2131231618;
	public static int viewUpperM = 2131231619;
	public static int viewUpperN = 2131231621;
	public static int viewUpperO = 2131231624;

	/**
	 * Lower-letter ids A to Z ascend, with a wide gap between viewLowerR and viewLowerS; each is
	 * below every upper-letter id.
	 */
	public static int viewLowerA = 2131230774;
	public static int viewLowerB = 2131230775;
	public static int viewLowerC = 2131230776;
	public static int viewLowerD = 2131230779;
	public static int viewLowerE = 2131230780;
	public static int viewLowerF = 2131230782;
	public static int viewLowerG = 2131230786;
	public static int viewLowerH = 2131230788;
	public static int viewLowerI = 2131230789;
	public static int viewLowerJ = 2131230800;
	public static int viewLowerK = 2131230830;
	public static int viewLowerL = 2131230885;
	public static int viewLowerM = 2131230886;
	public static int viewLowerN = 2131230896;
	public static int viewLowerO = 2131230897;
	public static int viewLowerP = 2131230903;
	public static int viewLowerQ = 2131230948;
	public static int viewLowerR = 2131230996;
	public static int viewLowerS = 2131231308;
	public static int viewLowerT = 2131231432;
	public static int viewLowerU = 2131231433;
	public static int viewLowerV = 2131231434;
	public static int viewLowerW = 2131231440;
	public static int viewLowerX = 2131231441;
	public static int viewLowerY = 2131231442;
	public static int viewLowerZ = 2131231443;

}
