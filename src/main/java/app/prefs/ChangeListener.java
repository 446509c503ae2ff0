/*
 * Callback that is told which key changed in a preferences object.
 */
package app.prefs;

public interface ChangeListener {
	public void onChanged(Prefs prefs, String what);
}
