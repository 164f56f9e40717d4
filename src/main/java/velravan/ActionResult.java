/*
 * Holds the outcome of an action as a public, mutable success flag and message.
 */
package velravan;

public final class ActionResult {
	public boolean success;
	public String message;

	public ActionResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public ActionResult(boolean success, String message, int extra) {
		this.success = success;
		this.message = message;
	}
}
