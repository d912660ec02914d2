package gov.va.wss.framework.util;

/**
 * Defensive checks on arguments. Each check throws an {@link IllegalArgumentException} with the
 * given message when it fails.
 */
public final class Defense {

	/**
	 * Not instantiable.
	 */
	private Defense() {
	}

	/**
	 * Check that the given object is not null.
	 * 
	 * @param object the object to check
	 * @param message the message of the exception
	 * @throws IllegalArgumentException if the object is null
	 */
	public static void notNull(final Object object, final String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

}
