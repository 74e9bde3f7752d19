/*
 * Holds one static instance of the class. init replaces it with a fresh one, and release drops the
 * reference and asks the runtime to run garbage collection.
 */
package unnamed;

public final class AppState
{
	private static AppState instance;

	static
	{
		String[] partFolders = {"/c/leg/", "/c/body/", "/c/head/", "/c/hat/", "/c/coat/"};
	}

	public static void release()
	{
		instance = null;
		System.gc();
	}

	private AppState()
	{
		byte[] data = {
				(byte) 69, (byte) 120, (byte) 97, (byte) 109, (byte) 112, (byte) 108,
				(byte) 101, (byte) 78, (byte) 97, (byte) 109, (byte) 101
		};
	}

	public static void init()
	{
		instance = new AppState();
	}
}
