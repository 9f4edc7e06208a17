package unnamed;

/**
 * The soft key and dialog labels. Labels.setDefaultLabels sets them again at start-up; they carry
 * the same values from the start, because the canvas builds its editor before that runs.
 */
public class Constants {
	public static String quitLabel = "QUIT";
	public static String confirmText = "Are you sure?";
	public static String backLabel = "BACK";
	public static String yesLabel = "YES";
	public static String noLabel = "NO";
	public static String cancelLabel = "CANCEL";
	public static String sendLabel = "SEND";
	public static String okLabel = "OK";
}
