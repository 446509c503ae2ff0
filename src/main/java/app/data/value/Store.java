package app.data.value;

/**
 * A keyed store whose pending changes are written out by flush().
 */
public interface Store {
	void flush();
}
